/*
 * Keeps the crop window in image pixels and maps it to the screen on every draw. onDraw computes
 * scale and imageRect, which onTouchEvent uses to turn touches into image pixels. A down touch
 * picks a corner to resize or the inside to move, and move and resize clamp the window to the
 * image. Setting the image, the ratio or the fixed flag recentres the window.
 */
package `in`.torvenor.sdk.kyc.cropper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shows an image with a crop window over it. Dragging inside the window moves it; dragging a
 * corner resizes it, keeping the aspect ratio when that is fixed. The window is kept in image
 * pixels, so the crop does not depend on the view's size.
 */
class CropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * ON draws two lines each way, splitting the window into thirds.
     */
    enum class Guidelines { OFF, ON }

    private var bitmap: Bitmap? = null
    private var aspectRatioX = 1f
    private var aspectRatioY = 1f
    private var fixAspectRatio = false
    private var guidelines = Guidelines.OFF

    /** The crop window, in image pixels. */
    val cropRect = RectF()

    private val imageRect = RectF()
    /**
     * View pixels per image pixel; until the first draw it stays 1f and imageRect is empty.
     */
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Held corner: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, -1 none; an even index
     * means a left edge, an index below 2 means a top edge.
     */
    private var corner = -1
    private var moving = false

    private val maskPaint = Paint().apply { color = 0x99000000.toInt() }
    private val borderPaint = Paint().apply {
        color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 3f
    }
    private val guidelinePaint = Paint().apply {
        color = 0xAAFFFFFF.toInt(); style = Paint.Style.STROKE; strokeWidth = 1f
    }

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        resetCropRect()
    }

    fun setAspectRatio(aspectRatioX: Float, aspectRatioY: Float) {
        this.aspectRatioX = aspectRatioX
        this.aspectRatioY = aspectRatioY
        resetCropRect()
    }

    fun setFixedAspectRatio(fixAspectRatio: Boolean) {
        this.fixAspectRatio = fixAspectRatio
        resetCropRect()
    }

    fun setGuidelines(guidelines: Guidelines) {
        this.guidelines = guidelines
        invalidate()
    }

    /** The part of the image inside the crop window. */
    fun getCroppedImage(): Bitmap? {
        val source = bitmap ?: return null
        // Rounds and clamps so createBitmap stays inside the bitmap with at least 1 pixel each
        // way: window (10.4, 5.6)-(60.6, 45.2) on a 100x80 image gives x 10, y 6 and a 50x40 crop.
        val left = cropRect.left.roundToInt().coerceIn(0, source.width - 1)
        val top = cropRect.top.roundToInt().coerceIn(0, source.height - 1)
        val width = cropRect.width().roundToInt().coerceIn(1, source.width - left)
        val height = cropRect.height().roundToInt().coerceIn(1, source.height - top)
        return Bitmap.createBitmap(source, left, top, width, height)
    }

    /** The largest window of the fixed ratio centred on the image, or the whole image. */
    private fun resetCropRect() {
        val source = bitmap ?: return
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        // Square ratio on a 400x300 image: cropWidth = min(400, 300) = 300, height 300, window
        // (50, 0)-(350, 300).
        if (fixAspectRatio) {
            val ratio = aspectRatioX / aspectRatioY
            val cropWidth = min(w, h * ratio)
            val cropHeight = cropWidth / ratio
            cropRect.set((w - cropWidth) / 2, (h - cropHeight) / 2, (w + cropWidth) / 2, (h + cropHeight) / 2)
        } else {
            cropRect.set(0f, 0f, w, h)
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val source = bitmap ?: return
        // Fits the whole image, centred: a 400x300 image in a 1080x1500 view gets scale min(2.7,
        // 5) = 2.7 and is drawn 1080x810 from top 345.
        scale = min(width / source.width.toFloat(), height / source.height.toFloat())
        val left = (width - source.width * scale) / 2
        val top = (height - source.height * scale) / 2
        imageRect.set(left, top, left + source.width * scale, top + source.height * scale)
        canvas.drawBitmap(source, null, imageRect, null)
        val window = RectF(
            left + cropRect.left * scale, top + cropRect.top * scale,
            left + cropRect.right * scale, top + cropRect.bottom * scale
        )
        // Four dim strips around the window; the side strips span only the window's height, so no
        // area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, window.top, maskPaint)
        canvas.drawRect(imageRect.left, window.bottom, imageRect.right, imageRect.bottom, maskPaint)
        canvas.drawRect(imageRect.left, window.top, window.left, window.bottom, maskPaint)
        canvas.drawRect(window.right, window.top, imageRect.right, window.bottom, maskPaint)
        if (guidelines == Guidelines.ON) {
            for (i in 1..2) {
                val x = window.left + window.width() * i / 3
                val y = window.top + window.height() * i / 3
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint)
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint)
            }
        }
        canvas.drawRect(window, borderPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no bitmap, or a view of zero width or height (which makes scale 0), the touch is
        // ignored and no division by zero happens.
        if (bitmap == null || scale <= 0f) return false
        // touch position in image pixels
        val x = (event.x - imageRect.left) / scale
        val y = (event.y - imageRect.top) / scale
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The 48-pixel view radius expressed in image pixels: at scale 2, a corner catches
                // touches within 24.
                val reach = TOUCH_RADIUS / scale
                val corners = arrayOf(
                    floatArrayOf(cropRect.left, cropRect.top), floatArrayOf(cropRect.right, cropRect.top),
                    floatArrayOf(cropRect.left, cropRect.bottom), floatArrayOf(cropRect.right, cropRect.bottom)
                )
                corner = corners.indexOfFirst { abs(it[0] - x) <= reach && abs(it[1] - y) <= reach }
                moving = corner < 0 && cropRect.contains(x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (corner >= 0) resize(x, y) else if (moving) move(x - lastX, y - lastY)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                corner = -1
                moving = false
            }
        }
        // Updated on every event, including the down, so the first move's delta starts at the
        // touch point.
        lastX = x
        lastY = y
        // Returning true, also for the down, keeps the rest of the gesture coming to this view.
        return true
    }

    private fun move(dx: Float, dy: Float) {
        val source = bitmap ?: return
        // Clamps the shift so the window stays on the image: with left at 5, dx -10 moves the
        // window only -5.
        val ox = dx.coerceIn(-cropRect.left, source.width - cropRect.right)
        val oy = dy.coerceIn(-cropRect.top, source.height - cropRect.bottom)
        cropRect.offset(ox, oy)
    }

    /** Moves the held corner to (x, y); the opposite corner stays where it is. */
    private fun resize(x: Float, y: Float) {
        val source = bitmap ?: return
        // The anchor is the corner opposite the held one; the limits are the room from it to the
        // image edge in the drag direction.
        val anchorX = if (corner % 2 == 0) cropRect.right else cropRect.left
        val anchorY = if (corner < 2) cropRect.bottom else cropRect.top
        val limitX = if (corner % 2 == 0) anchorX else source.width - anchorX
        val limitY = if (corner < 2) anchorY else source.height - anchorY
        // At least MIN_SIZE, but the limit wins when less room is left.
        var w = min(max(abs(x - anchorX), MIN_SIZE), limitX)
        var h = min(max(abs(y - anchorY), MIN_SIZE), limitY)
        if (fixAspectRatio) {
            val ratio = aspectRatioX / aspectRatioY
            // Height follows width, capped so it fits limitY: bottom-right held, anchor (100, 50)
            // on a 400x300 image, touch (250, 120) and ratio 1 give a 150x150 window.
            w = min(w, limitY * ratio)
            h = w / ratio
        }
        cropRect.set(
            if (corner % 2 == 0) anchorX - w else anchorX, if (corner < 2) anchorY - h else anchorY,
            if (corner % 2 == 0) anchorX else anchorX + w, if (corner < 2) anchorY else anchorY + h
        )
    }

    private companion object {
        const val TOUCH_RADIUS = 48f
        const val MIN_SIZE = 16f
    }
}
