/*
 * Draws a horizontal bar filled from the left up to a progress fraction over an optional
 * background. Colours come from the linearProgress styleable attributes. setProgress jumps
 * straight to a percentage. animateProgress runs a ValueAnimator from the current fraction to a
 * target fraction and redraws on each frame. One Paint is shared, so onDraw switches its colour
 * between the two passes.
 */
package `in`.torvenor.sdk.gateway.ui.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import resources.R

public class TorvenorLinearProgress(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint();
    private var progressColor = Color.BLUE;
    private var backgroundColor = Color.GRAY;
    private var progress = 0.0f;
    private var animator: ValueAnimator? = null;

    init {
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.linearProgress);
        this.progressColor = obtainStyledAttributes.getColor(
            R.styleable.linearProgress_linearProgressColor,
            ContextCompat.getColor(context, R.color.progress_default)
        );
        this.backgroundColor = obtainStyledAttributes.getColor(R.styleable.linearProgress_linearProgressBackground, Color.GRAY);
        obtainStyledAttributes.recycle();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(this.progressColor);
        this.paint.setAlpha(255);
    }

    private fun updateProgress(
        torvenorLinearProgress: TorvenorLinearProgress,
        valueAnimator: ValueAnimator
    ) {
        torvenorLinearProgress.progress = valueAnimator.getAnimatedValue() as Float;
        torvenorLinearProgress.invalidate();
    }

    /**
     * The target is a fraction, not a percent. animateProgress(300, 0.4f) fills 40% of the width.
     */
    public final fun animateProgress(duration: Long, progress: Float) {
        this.animator?.cancel();
        // Starts from the current fraction, so an interrupted animation carries on from where the
        // bar is now.
        this.animator = ValueAnimator.ofFloat(this.progress, progress).setDuration(duration);
        this.animator?.addUpdateListener({ valueAnimator ->
            updateProgress(this, valueAnimator)
        });
        this.animator?.start();
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        // When both colours match, the background pass is skipped and only the filled part is
        // drawn.
        if (this.backgroundColor != this.progressColor) {
            val rectF = RectF(0.0f, 0.0f, getWidth().toFloat(), getHeight().toFloat());
            this.paint.setColor(this.backgroundColor);
            canvas.drawRect(rectF, this.paint);
        }
        // Resets the colour because the background pass left the shared paint in the background
        // colour.
        this.paint.setColor(this.progressColor);
        // For example, a 200px width at progress 0.4 fills 0 to 80px.
        canvas.drawRect(RectF(0.0f, 0.0f, this.progress * getWidth(), getHeight().toFloat()), this.paint);
    }

    public final fun setProgress(progress: Float) {
        // Takes a percent. setProgress(40f) stores 0.4, and no animator is cancelled.
        this.progress = progress / 100.0f;
        invalidate();
    }
}
