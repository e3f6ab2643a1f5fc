/*
 * Draws a mask over the whole camera preview, leaving a clear centred circle or rounded square.
 * The shape's edge is stroked in the frame colour. drawFrame recomputes the shape whenever the
 * size changes and reports its bounds to the listener. onDraw paints the mask, clears the shape
 * and then strokes it.
 */
package overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.View

/** Masks the camera preview outside a centred circle (or rounded square) and strokes its edge in the frame colour. */
class FrameOverlayView(context: Context, private val listener: OnBoundsListener) : View(context) {

    /**
     * Receives the shape's bounds in view pixels each time drawFrame runs.
     */
    interface OnBoundsListener {
        fun onShapeBoundsChanged(shapeBoundingBox: RectF)
    }

    private var radius = 0
    private var maskColor = 0
    private var drawRectangle = false
    private val shape = RectF()
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * CLEAR makes the pixels under the shape fully transparent, punching the hole in the mask.
     */
    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }

    init {
        // A software layer gives the view its own bitmap, so CLEAR erases the mask rather than
        // leaving an opaque hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The setters for radius, mask colour and shape do not redraw; they take effect at the next
     * drawFrame or draw.
     */
    fun setRadius(radius: Int) {
        this.radius = radius
    }

    fun setMaskColor(maskColor: Int) {
        this.maskColor = maskColor
    }

    fun setDrawRectangle(drawRectangle: Boolean) {
        this.drawRectangle = drawRectangle
    }

    fun setFrameColor(frameColor: Int) {
        framePaint.color = frameColor
        invalidate()
    }

    /** Places the shape in the middle of the view (or of the size it is given) and reports its bounds. */
    fun drawFrame() {
        // Before layout the measured size is 0, so the size from the layout params is used
        // instead.
        val w = if (width > 0) width else layoutParams?.width ?: 0
        val h = if (height > 0) height else layoutParams?.height ?: 0
        // For a 1080x1920 view with radius 400, the shape is (140, 560, 940, 1360).
        shape.set(w / 2f - radius, h / 2f - radius, w / 2f + radius, h / 2f + radius)
        // A copy is passed, so the listener cannot change the shape being drawn.
        listener.onShapeBoundsChanged(RectF(shape))
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        drawFrame()
    }

    /**
     * Order matters: the mask is drawn first, then the shape is cleared, then its edge is stroked.
     * Clearing after the stroke would erase the inner half of the line.
     */
    override fun onDraw(canvas: Canvas) {
        maskPaint.color = maskColor
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), maskPaint)
        // In rectangle mode the corner radius is a quarter of the radius, for example 100 for 400.
        // Otherwise a corner equal to the radius turns the square into a circle.
        val corner = if (drawRectangle) radius / 4f else radius.toFloat()
        canvas.drawRoundRect(shape, corner, corner, clearPaint)
        canvas.drawRoundRect(shape, corner, corner, framePaint)
    }
}
