/*
 * Plugs an ML Kit face detector into VisionProcessorBase. processImage hands each frame to the
 * detector. Successful results go to the shared FacePositionMonitor, and each face is drawn as a
 * FaceGraphic on the overlay. Failures are logged and reported to the same monitor. stop closes
 * the detector after the base class has stopped.
 */
package app.facecapture

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import liveness.FacePositionMonitor
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import graphic.FaceGraphic
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face

/** Runs face detection on camera frames and draws the detected faces.  */
class FaceDetectorProcessor(context: Context, options: FaceDetectorOptions?) :
  VisionProcessorBase<List<Face>>(context) {
  private val detector: FaceDetector

  init {
    var options = options
    // With no options given, the detector reports all classifications and tracks faces across
    // frames.
    if (options == null) {
      options = FaceDetectorOptions.Builder()
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
        .enableTracking()
        .build()
    }
    detector = FaceDetection.getClient(options)
  }

  override fun processImage(image: InputImage): Task<List<Face>> {
    return detector.process(image)
  }

  override fun onFailure(e: Exception) {
    Log.e(
      TAG,
      "Face detection failed $e"
    )
    FacePositionMonitor.getInstance().onDetectionFailed()
  }


  override fun onSuccess(faces: List<Face>, graphicOverlay: TorvenorGraphicOverlay
  ) {
    // The monitor is told before any graphics are added, and it receives the list even when it is
    // empty.
    FacePositionMonitor.getInstance().onFacesDetected(faces)
    for (face in faces) {
      graphicOverlay.addGraphic(FaceGraphic(graphicOverlay, face))
    }
  }

  override fun stop() {
    super.stop()
    // Releases the detector's resources once the base class has finished stopping.
    detector.close()
  }


  companion object {
    private const val TAG = "FaceKit"
  }
}
