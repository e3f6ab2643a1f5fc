/*
 * Draws a 30dp circular spinner whose arc keeps growing from the top, then restarts. A
 * ValueAnimator updates the progress fraction and redraws the view. onDraw turns that fraction
 * into a sweep angle. Attaching to a window starts the loop, and detaching cancels it. The stroke
 * colour comes from the circularProgress styleable attribute.
 */
package `in`.torvenor.sdk.gateway.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import resources.R

public class TorvenorCircularProgress(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint();
    /**
     * Used both as the stroke width and as the arc rect inset, so the two stay in step.
     */
    private val inset = 5.0f;
    private var progress = 0.0f;
    private var animator: ValueAnimator? = null;

    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.circularProgress);
        this.paint.setColor(
            obtainStyledAttributes.getColor(
                R.styleable.circularProgress_circularProgressColor,
                ContextCompat.getColor(context, R.color.progress_default)
            )
        );
        obtainStyledAttributes.recycle();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.inset);
        this.paint.setAntiAlias(true);
    }

    private fun updateProgress(
        torvenorCircularProgress: TorvenorCircularProgress,
        valueAnimator: ValueAnimator
    ) {
        // The animator was built with ofFloat, so the animated value is always a Float in 0..1.
        torvenorCircularProgress.progress = valueAnimator.getAnimatedValue() as Float;
        torvenorCircularProgress.invalidate();
    }

    /**
     * For example, 30dp at density 2.0 gives 60.0px.
     */
    public fun dpToPx(dp: Int, context: Context): Float {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public fun startAnimation() {
        // Cancels any earlier animator, so only one listener drives progress after repeated calls.
        this.animator?.cancel();
        this.animator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1000L);
        // Each cycle sweeps again from 0 to 1.
        this.animator?.setRepeatCount(ValueAnimator.INFINITE);
        this.animator?.setRepeatMode(ValueAnimator.RESTART);
        this.animator?.addUpdateListener({ valueAnimator ->
            updateProgress(this, valueAnimator)
        });
        this.animator?.start();
    }

    public fun stopAnimation() {
        this.animator?.cancel();
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starting here and stopping on detach keeps the infinite animator from running while the
        // view is off-screen.
        startAnimation();
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        val width = getWidth();
        val height = getHeight();
        // The stroke is centred on the rect edge, so the inset keeps the 5px line inside the view.
        // For example, a 90px view gives a rect from 5 to 85.
        val rectF = RectF(this.inset, this.inset, width - this.inset, height - this.inset);
        // -90 degrees is the top of the oval, and the sweep runs clockwise. Progress 0.25 gives a
        // 90-degree arc.
        canvas.drawArc(rectF, -90.0f, this.progress * 360.0f, false, this.paint);
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always reports a 30dp square. For example, this is 60x60px
        // at density 2.0.
        setMeasuredDimension(
            dpToPx(30, getContext()).toInt(),
            dpToPx(30, getContext()).toInt()
        );
    }

    public companion object
}
