/*
 * Tests FaceDetectionAnalyzer with synthetic frames: faces go to the results callback, each found
 * face's crop goes to the crop callback, and every frame is closed. The helper idles the main
 * looper after each frame and asserts the close. The first test checks scaling of a sideways
 * frame, and the second checks that a stopped analyzer forwards nothing.
 */
package app.facedetection

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import camerastandin.CameraFrames
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceDetectionAnalyzerTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val overlay = TorvenorGraphicOverlay(activity, Robolectric.buildAttributeSet().build())
    private val results = mutableListOf<List<Face>>()
    private val crops = mutableListOf<Bitmap>()
    /**
     * Default detector options; results and crops collect one entry per callback.
     */
    private val analyzer = FaceDetectionAnalyzer(activity, overlay,
        FaceDetection.getClient(FaceDetectorOptions.Builder().build()), { results.add(it) }, { crops.add(it) }, 0)

    /**
     * Every frame must be closed, whether or not a face was found.
     */
    private fun analyze(frame: CameraFrames.Frame) {
        analyzer.analyze(frame)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("every frame is closed", frame.closed)
    }

    @Test
    fun findsTheFaceInAnUprightScaledFrameAndCropsIt() {
        // 480x640 upright, delivered sideways; the analyzer scales it to fit the screen in dp.
        analyze(CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480)), 90))
        analyze(CameraFrames.frame(CameraFrames.empty(480, 640), 90))

        // One face for the face frame and none for the empty frame.
        assertEquals(listOf(1, 0), results.map { it.size })
        // The default 320x470 dp screen scales 480x640 by 1/1.5; the tall face stays tall when upright.
        val box = results[0][0].boundingBox
        // Scaling by 1/1.5 maps the face's x of 120 to 80, width 240 to 160 and height 320 to
        // about 213.
        assertEquals(80f, box.left.toFloat(), 3f)
        assertEquals(160f, box.width().toFloat(), 3f)
        assertEquals(213f, box.height().toFloat(), 3f)
        // One crop, sized like the scaled box.
        assertEquals(listOf(box.width() to box.height()), crops.map { it.width to it.height })
    }

    @Test
    fun stoppedAnalyzerOnlyClosesFrames() {
        // After stop, frames are still closed but no results come back.
        analyzer.stop()
        analyze(CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480))))
        assertTrue(results.isEmpty())
    }
}
