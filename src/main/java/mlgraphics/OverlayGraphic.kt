/*
 * Base for shapes drawn over the camera preview. It converts image coordinates into overlay
 * coordinates using the overlay's width and height scale factors. When the overlay shows the front
 * lens, x is mirrored so the drawing matches the mirrored preview.
 */
package mlgraphics

import android.graphics.Canvas
import androidx.camera.core.CameraSelector
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay

/** A drawing on a TorvenorGraphicOverlay; maps image coordinates to the overlay's, mirrored for the front camera. */
abstract class OverlayGraphic(protected val overlay: TorvenorGraphicOverlay) {

    abstract fun draw(canvas: Canvas)

    fun scaleX(horizontal: Float): Float = horizontal * overlay.widthScaleFactor

    fun scaleY(vertical: Float): Float = vertical * overlay.heightScaleFactor

    /**
     * The front camera mirrors around the overlay's width: with width 1000 and a scaled x of 300,
     * the result is 700.
     */
    fun translateX(x: Float): Float =
        if (overlay.facing == CameraSelector.LENS_FACING_FRONT) overlay.width - scaleX(x) else scaleX(x)

    fun translateY(y: Float): Float = scaleY(y)
}
