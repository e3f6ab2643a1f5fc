/*
 * Runs the camera controller against shadowed CameraX use cases and synthetic frames. Each test
 * builds a controller through start, feeds frames with CameraDevice.analyze, and runs posted
 * main-looper work with idle before it checks results. Face counts come through the
 * FacePositionMonitor singleton listener set in init and cleared after each test, and photo paths
 * or error messages come through the CameraListener into events. Together they check which use
 * cases are bound and in what order, the mirrored boxes on the overlay, the analysis settings read
 * from preferences, and how photo success and failure are reported.
 */
package app.facecapture

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.impl.ImageAnalysisConfig
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import camerastandin.CameraDevice
import camerastandin.CameraDevice.ShadowCameraProvider
import camerastandin.CameraDevice.ShadowImageAnalysis
import camerastandin.CameraDevice.ShadowImageCapture
import camerastandin.CameraDevice.ShadowProviderCompanion
import camerastandin.CameraFrames
import camerastandin.ShadowFileImageDecoder
import com.google.mlkit.vision.face.Face
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import liveness.FacePositionMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The controller as a capture screen builds it: bound use cases, frames to the face processor, photos saved. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowProviderCompanion::class, ShadowCameraProvider::class, ShadowImageAnalysis::class,
    ShadowImageCapture::class, ShadowFileImageDecoder::class], instrumentedPackages = ["androidx.camera"])
class CameraControllerTest {
    /**
     * A fully set-up activity serves as the lifecycle owner for binding and the context for views
     * and preferences.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val overlay = TorvenorGraphicOverlay(activity, Robolectric.buildAttributeSet().build())
    private val faces = mutableListOf<Int>()
    private val events = mutableListOf<Any?>()

    init {
        // The monitor is a process-wide singleton, so the listener lives outside each controller.
        FacePositionMonitor.getInstance().setListener(object : FacePositionMonitor.Listener {
            override fun onFacesDetected(faces: List<Face>) { this@CameraControllerTest.faces.add(faces.size) }
            override fun onFacePositionReset() {}
        })
    }

    @After
    fun tearDown() = FacePositionMonitor.getInstance().setListener(null)

    /**
     * Binds use cases to the activity's lifecycle and records saved URIs and error strings in one
     * list in arrival order.
     */
    private val listener = object : CameraController.CameraListener {
        override fun onPhotoSaved(photoFile: Uri) { events.add(photoFile) }
        override fun onError(error: String?) { events.add(error) }
        override fun bindPreview(cameraProvider: ProcessCameraProvider, cameraSelector: CameraSelector, preview: Preview) {
            cameraProvider.bindToLifecycle(activity, cameraSelector, preview)
        }
        override fun bindUseCases(cameraProvider: ProcessCameraProvider, cameraSelector: CameraSelector,
                                  imgCapture: ImageCapture, imgAnalyzer: ImageAnalysis) {
            cameraProvider.bindToLifecycle(activity, cameraSelector, imgCapture, imgAnalyzer)
        }
    }

    private fun start(detector: String): CameraController {
        val controller = CameraController.Builder().setContext(activity).setLensFacing(CameraSelector.LENS_FACING_FRONT)
            .setGraphicOverlay(overlay).setPreviewView(PreviewView(activity)).setDetectorType(detector)
            .setCameraProvider(ProcessCameraProvider.getInstance(activity).get()).setCameraListener(listener)
            .setCameraLivePort(true).setClassificationMode(2).build()
        controller.startCamera()
        return controller
    }

    /**
     * Detection results are posted to the main looper, so assertions must come after this runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun facesReachTheScreenAndPhotosAreSaved() {
        val controller = start("Face_Detection")
        // Preview is bound first, then capture and analysis together.
        assertEquals(listOf(Preview::class, ImageCapture::class, ImageAnalysis::class), CameraDevice.bound.map { it::class })
        assertEquals(CameraSelector.LENS_FACING_FRONT, CameraDevice.selector!!.lensFacing)
        val withFace = CameraDevice.analyze(CameraFrames.face(480, 640, Rect(40, 160, 240, 440)))
        idle()
        overlay.layout(0, 0, 480, 640)
        val canvas = Canvas()
        overlay.draw(canvas)
        // The front camera's preview is mirrored, so is the face's box.
        val box = shadowOf(canvas).getDrawnRect(0)
        // Mirroring maps x to 480 - x: the face spanning 40..240 is drawn from 240 to 440, while
        // top and bottom stay unchanged.
        assertEquals(listOf(240f, 160f, 440f, 440f), listOf(box.left, box.top, box.right, box.bottom))
        assertEquals(1, shadowOf(canvas).rectPaintHistoryCount)
        CameraDevice.analyze(CameraFrames.empty(480, 640))
        idle()
        // One count per analyzed frame: the face frame, then the empty one.
        assertEquals(listOf(1, 0), faces)
        // Analyzed frames are closed so the camera can deliver more.
        assertTrue(withFace.closed)

        controller.takePhoto()
        idle()
        val photo = BitmapFactory.decodeFile((events.single() as Uri).path)
        // The saved photo keeps the 480:640 frame ratio, 0.75.
        assertEquals(480f / 640, photo.width.toFloat() / photo.height, 0.01f)
        // Preview and analysis stop after a photo; capture stays bound.
        assertEquals(listOf(ImageCapture::class), CameraDevice.bound.map { it::class })

        // Restarting rebinds the camera; the injected captureError makes the next capture fail.
        controller.startCamera()
        CameraDevice.captureError = "camera closed"
        controller.takePhoto()
        idle()
        // The failure reaches onError with its message unchanged.
        assertEquals("camera closed", events.last())
    }

    @Test
    fun storedPreferencesShapeTheAnalysis() {
        // Preferences are written before start, since the controller reads them when it builds its
        // use cases.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putString(activity.getString(resources.R.string.pref_key_camerax_target_analysis_size), "640x480")
            .putString(activity.getString(resources.R.string.pref_key_face_detection_min_face_size), "0.6").commit()
        start("Face_Detection")
        assertTrue(CameraPrefs.isCameraLiveViewport(activity))
        val analysis = CameraDevice.bound.filterIsInstance<ImageAnalysis>().single()
        // The "640x480" preference becomes the analysis target resolution.
        assertEquals(android.util.Size(640, 480), (analysis.currentConfig as ImageAnalysisConfig).getTargetResolution(null))
        // Faces under 0.6 of the frame width are not faces any more.
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(120, 160, 360, 480)))
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(40, 100, 440, 600)))
        idle()
        assertEquals(listOf(0, 1), faces)
    }

    @Test
    fun aPhotoFileThatCannotBeMadeIsReportedAsAnError() {
        // A file at the photo folder's path stops the folder from being created, so takePhoto
        // reports a string error.
        java.io.File(activity.cacheDir, "acmekyc").writeText("") // a file where the photos' folder goes
        start("NOT_REQUIRED").takePhoto()
        idle()
        assertTrue(events.single() is String)
    }

    @Test
    fun framesSkipDetectionWhenNotRequired() {
        // NOT_REQUIRED skips face detection: no counts reach the monitor, but photos still save.
        val controller = start("NOT_REQUIRED")
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(120, 160, 360, 480)))
        idle()
        assertEquals(emptyList<Int>(), faces)
        controller.takePhoto()
        idle()
        assertTrue(events.single() is Uri)
    }
}
