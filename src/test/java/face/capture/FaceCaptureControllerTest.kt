/*
 * Drives FaceCaptureController from a plain activity, with the CameraX provider, analysis, capture
 * and decoding replaced by Robolectric shadows. The shadows share state through CameraDevice: the
 * use cases bound, the frame handed to the analyzer and the error the next capture fails with. The
 * order of steps therefore matters. The test walks from binding, through face detection reported
 * by the callback, to two successful captures and two kinds of capture failure.
 */
package face.capture

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.view.PreviewView
import camerastandin.CameraDevice
import camerastandin.CameraDevice.ShadowCameraProvider
import camerastandin.CameraDevice.ShadowImageAnalysis
import camerastandin.CameraDevice.ShadowImageCapture
import camerastandin.CameraDevice.ShadowProviderCompanion
import camerastandin.CameraFrames
import camerastandin.ShadowFileImageDecoder
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A host's own screen running face capture through the public Builder. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProviderCompanion::class, ShadowCameraProvider::class, ShadowImageAnalysis::class,
    ShadowImageCapture::class, ShadowFileImageDecoder::class], instrumentedPackages = ["androidx.camera"])
class FaceCaptureControllerTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun facesAreReportedAndPhotosCapturedOrFailed() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val faces = mutableListOf<Int>()
        val photos = mutableListOf<Uri>()
        val failures = mutableListOf<String>()
        // onFaceDetected receives the faces found in one frame; only the list size is kept, one
        // entry per analyzed frame.
        val controller = FaceCaptureController.Builder().setContext(activity).setLensFacing(CameraSelector.LENS_FACING_FRONT)
            .setGraphicOverlay(TorvenorGraphicOverlay(activity, Robolectric.buildAttributeSet().build()))
            .setPreviewView(PreviewView(activity)).setOnFaceDetected { faces.add(it.size) }.setCameraLivePort(false)
            .setClassificationMode(2).setDetectionType("Face_Detection").build()
        controller.start()
        idle()
        // Checks the use cases and their binding order: capture, then preview, then analysis, as
        // the shadow provider recorded them.
        assertEquals(listOf(ImageCapture::class, Preview::class, ImageAnalysis::class), CameraDevice.bound.map { it::class })

        // Three 480x640 frames: a face, no face, and a second face at a different rect.
        for (upright in listOf(CameraFrames.face(480, 640, Rect(120, 160, 360, 480)), CameraFrames.empty(480, 640),
            CameraFrames.face(480, 640, Rect(100, 100, 300, 380)))) {
            // Frames reach the analyzer on the controller's own camera thread.
            val frame = CameraDevice.analyze(upright, 270)
            // The analyzer closes the frame when it is done; until then the loop keeps running the
            // main looper, so results posted back to it get through.
            while (!frame.closed) { idle(); Thread.sleep(5) }
        }
        // One entry per frame: the empty frame still yields a callback, with an empty list.
        assertEquals(listOf(1, 0, 1), faces)

        repeat(2) {
            // The first lambda gets the photo Uri and the second gets the error text; idle runs
            // whatever the capture posted to the main thread.
            controller.captureImage({ photos.add(it) }, { failures.add(it) })
            idle()
        }
        assertEquals(2, photos.size)
        // Two captures give two different Uris, so each photo has its own file.
        assertNotEquals(photos[0], photos[1])
        val photo = BitmapFactory.decodeFile(photos[1].path)
        // 480 / 640 = 0.75, within 0.01, so the saved photo keeps the frame's portrait
        // proportions.
        assertEquals(480f / 640, photo.width.toFloat() / photo.height, 0.01f)
        // After the captures only ImageCapture is still bound; preview and analysis have been
        // unbound.
        assertEquals(listOf(ImageCapture::class), CameraDevice.bound.map { it::class })

        // The capture shadow fails the next capture with this message.
        CameraDevice.captureError = "camera closed"
        controller.captureImage({ photos.add(it) }, { failures.add(it) })
        idle()
        // The message reaches the error lambda unchanged, and the success lambda is not called.
        assertEquals(listOf("camera closed"), failures)
        assertEquals(2, photos.size)

        // Replaces the photo folder in cacheDir with an empty file of the same name, so the
        // controller cannot create its output there.
        java.io.File(activity.cacheDir, "examplecorp").run { deleteRecursively(); writeText("") } // no folder for photos
        controller.captureImage({ photos.add(it) }, { failures.add(it) })
        idle()
        // This becomes the second failure, and the photo count stays at two.
        assertEquals(2, failures.size)
        assertEquals(2, photos.size)
    }
}
