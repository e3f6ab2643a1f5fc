/*
 * VisionProcessorBase implements both calls, and its stop makes later frames close without being
 * processed.
 */
package app.facecapture

import androidx.camera.core.ImageProxy
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay

/** Runs one camera frame through a detector and draws the result on the overlay. */
interface ImageAnalyzer {
    fun processImageProxy(image: ImageProxy, graphicOverlay: TorvenorGraphicOverlay)

    fun stop()
}
