package app.facecapture

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Task
import detection.FaceDetectionTracker
import gk.c_2
import gk.d_2
import gk.e_2
import `in`.torvenor.sdk.kyc.mlkit.GraphicOverlay

/** Runs face detection on camera frames and draws the detected faces.  */
class FaceDetectorProcessor(context: Context, options: e_2?) :
  VisionProcessorBase<List<gk.a_2>>(context) {
  private val detector: d_2

  /**
   * When no options are passed, a default set is built here. Options supplied by the caller
   * replace it entirely.
   */
  init {
    var options = options
    if (options == null) {
      options = e_2.a_2()
        .c(2)
        .b()
        .a()
    }
    detector = c_2.a(options)
  }

  override fun processImage(image: ek.a_2): Task<List<gk.a_2>> {
    return detector.k(image)
  }

  override fun onFailure(e: Exception) {
    Log.e(
      TAG,
      "Face detection failed $e"
    )
    FaceDetectionTracker.getInstance().onDetectionFailed()
  }


  override fun onSuccess(faces: List<gk.a_2>, graphicOverlay: GraphicOverlay
  ) {
    // The tracker hears about every successful frame, even one with no faces, before any graphics
    // are added.
    FaceDetectionTracker.getInstance().onFacesDetected(faces)
    for (face in faces) {
      graphicOverlay.add(FaceGraphic(graphicOverlay, face))
    }
  }

  /**
   * The detector is closed after the base stop. This processor cannot detect again afterwards.
   */
  override fun stop() {
    super.stop()
    detector.close()
  }


  companion object {
    private const val TAG = "FaceKit"
  }
}
