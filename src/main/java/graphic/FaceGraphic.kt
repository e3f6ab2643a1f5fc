/*
 * Draws a green outline around one face on the overlay: draw maps the face's bounding box into
 * overlay coordinates, and updateFace swaps the face and asks the overlay to redraw.
 */
package graphic

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.google.mlkit.vision.face.Face
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import mlgraphics.OverlayGraphic
import kotlin.math.max
import kotlin.math.min

/** Draws the box of one detected face. */
class FaceGraphic(overlay: TorvenorGraphicOverlay) : OverlayGraphic(overlay) {
    /**
     * Volatile, so a face stored on one thread is seen by draw on another.
     */
    @Volatile
    private var face: Face? = null

    private val boxPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 5f
    }

    constructor(overlay: TorvenorGraphicOverlay, face: Face) : this(overlay) {
        this.face = face
    }

    fun updateFace(face: Face) {
        this.face = face
        overlay.postInvalidate()
    }

    override fun draw(canvas: Canvas) {
        val box = face?.boundingBox ?: return
        val left = translateX(box.left.toFloat())
        val right = translateX(box.right.toFloat())
        // min and max keep the edges ordered whatever order translateX returns them in.
        canvas.drawRect(min(left, right), translateY(box.top.toFloat()), max(left, right), translateY(box.bottom.toFloat()), boxPaint)
    }
}
