/*
 * Sends synthetic frames through FaceDetectorProcessor and checks what reaches the
 * FacePositionMonitor listener and the overlay. Each processed frame yields one list in seen after
 * the main looper runs, and drawnBoxes counts the rectangles the overlay paints at 480x640. The
 * tests cover classification scores under mode 2, keeping the overlay in sync with the latest
 * frame, stable boxes across draws, and head angles from shifted eyes.
 */
package app.facecapture

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import camerastandin.CameraFrames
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

/** Frames through the face processor to the screen listening on FacePositionMonitor, and boxes on the overlay. */
@RunWith(RobolectricTestRunner::class)
class FaceDetectorProcessorTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val overlay = TorvenorGraphicOverlay(activity, Robolectric.buildAttributeSet().build())
    /**
     * One entry per processed frame, in processing order.
     */
    private val seen = mutableListOf<List<Face>>()

    init {
        FacePositionMonitor.getInstance().setListener(object : FacePositionMonitor.Listener {
            override fun onFacesDetected(faces: List<Face>) { seen.add(faces) }
            override fun onFacePositionReset() {}
        })
    }

    /**
     * Clears the singleton listener so later tests are not called back.
     */
    @After
    fun tearDown() = FacePositionMonitor.getInstance().setListener(null)

    private fun drawnBoxes(): Int {
        overlay.layout(0, 0, 480, 640)
        val canvas = Canvas()
        overlay.draw(canvas)
        // The number of rectangles painted shows how many face boxes the overlay holds.
        return shadowOf(canvas).rectPaintHistoryCount
    }

    @Test
    fun detectedFacesReachTheListenerAndTheOverlay() {
        // Classification on, as the liveness screen asks (mode 2).
        val processor = FaceDetectorProcessor(activity, CameraPrefs.buildDetectorOptions(activity, 2))
        // 480x640 source, not mirrored, so boxes map straight onto a 480x640 view.
        overlay.setImageSourceInfo(480, 640, false)
        // Delivered with rotation 270 and a wide mouth, which reads as a smile.
        val smiling = CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480), mouthWidth = 0.6f), 270)
        processor.processImageProxy(smiling, overlay)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, drawnBoxes())
        val closedEyes = CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480), eyesOpen = false))
        processor.processImageProxy(closedEyes, overlay)
        processor.processImageProxy(CameraFrames.frame(CameraFrames.empty(480, 640)), overlay)
        shadowOf(Looper.getMainLooper()).idle()

        // One face, one face, then none for the empty frame.
        assertEquals(listOf(1, 1, 0), seen.map { it.size })
        assertEquals(Rect(120, 160, 360, 480), seen[0][0].boundingBox)
        // Smiling is at least 0.7 and an open eye above 0.4; the closed-eye frame falls below
        // both.
        assertTrue(seen[0][0].smilingProbability!! >= 0.7f)
        assertTrue(seen[0][0].leftEyeOpenProbability!! > 0.4f)
        assertTrue(seen[1][0].smilingProbability!! < 0.7f)
        assertTrue(seen[1][0].leftEyeOpenProbability!! <= 0.4f && seen[1][0].rightEyeOpenProbability!! <= 0.4f)
        // The empty frame leaves the overlay with no boxes.
        assertEquals(0, drawnBoxes())
        assertTrue(smiling.closed && closedEyes.closed)
    }

    @Test
    fun boxesStayPutFromDrawToDraw() {
        overlay.setImageSourceInfo(480, 640, false)
        // Null options leave the detector on its defaults.
        FaceDetectorProcessor(activity, null).processImageProxy(CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480))), overlay)
        shadowOf(Looper.getMainLooper()).idle()
        // a view taller than the frame: the first draw after the source info and the next one agree
        overlay.layout(0, 0, 480, 800)
        val boxes = List(2) { Canvas().also { overlay.draw(it) } }.map { shadowOf(it).getDrawnRect(0).run { listOf(left, top, right, bottom) } }
        assertEquals(boxes[0], boxes[1])
    }

    @Test
    fun headTurnsShowInTheEulerAngles() {
        val processor = FaceDetectorProcessor(activity, null)
        // Each pair shifts the eyes in x or y; ±0.2 in x must give a yaw of at least ±25, and
        // ∓0.15 in y a pitch of at least ±8.
        for (shift in listOf(0.2f to 0f, -0.2f to 0f, 0f to -0.15f, 0f to 0.15f)) {
            processor.processImageProxy(CameraFrames.frame(CameraFrames.face(480, 640, Rect(120, 160, 360, 480),
                eyeShiftX = shift.first, eyeShiftY = shift.second)), overlay)
        }
        shadowOf(Looper.getMainLooper()).idle()
        val faces = seen.map { it.single() }
        assertTrue(faces[0].headEulerAngleY >= 25f)
        assertTrue(faces[1].headEulerAngleY <= -25f)
        assertTrue(faces[2].headEulerAngleX >= 8f)
        assertTrue(faces[3].headEulerAngleX <= -8f)
    }
}
