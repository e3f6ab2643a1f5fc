/*
 * Subclasses supply the detection Task and the success and failure handlers. processImageProxy
 * calls processImage, clears the overlay before either handler runs, and closes the frame only
 * once the Task completes. After stop, each new frame is closed at once without detection.
 */
package app.facecapture

import android.content.Context
import androidx.camera.core.ImageProxy
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay

/** Turns each frame into an upright image for the detector, redraws the overlay with the result and closes the frame. */
abstract class VisionProcessorBase<T>(context: Context) : ImageAnalyzer {
    private var isShutdown = false

    abstract fun processImage(image: InputImage): Task<T>

    abstract fun onSuccess(results: T, graphicOverlay: TorvenorGraphicOverlay)

    abstract fun onFailure(e: Exception)

    override fun processImageProxy(image: ImageProxy, graphicOverlay: TorvenorGraphicOverlay) {
        if (isShutdown) {
            image.close()
            return
        }
        // The frame stays open until the complete listener runs, which fires after either success
        // or failure.
        processImage(InputImage.fromBitmap(image.toBitmap(), image.imageInfo.rotationDegrees))
            .addOnSuccessListener { results ->
                graphicOverlay.clearGraphics()
                onSuccess(results, graphicOverlay)
            }
            .addOnFailureListener { e ->
                graphicOverlay.clearGraphics()
                onFailure(e)
            }
            .addOnCompleteListener { image.close() }
    }

    override fun stop() {
        isShutdown = true
    }
}
