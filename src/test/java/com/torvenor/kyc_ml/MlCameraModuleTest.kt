/*
 * Tests the KYC_ML camera module, started with the extras the gateway's file chooser passes. These
 * are a cameraObject JSON with an OTP to read aloud and a 5 s video length, a video accept type,
 * capture enabled and a theme. Camera, frame analysis and recording run through the shadows named
 * in @Config. The flow is fixed, and the helpers follow it: startRecording, then recordClip. The
 * activity first asks PermissionsActivity for CAMERA and RECORD_AUDIO. A refusal ends with 1008.
 * Once permission is granted, a face in an analysed frame enables recording, and the clip stops at
 * the video length. VideoPreviewFragment then offers retake or confirm. Confirm finishes with
 * RESULT_OK and a MediaStore video Uri, while a failed recording ends with 1002.
 */
package com.torvenor.kyc_ml

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import android.media.MediaPlayer
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import camerastandin.CameraDevice
import camerastandin.CameraFrames
import camerastandin.Recordings
import com.torvenor.torvenor_permissions.PermissionsActivity
import facecapture.FaceVideoFragment
import facecapture.VideoPreviewFragment
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import com.torvenor.kyc_ml.provider.MlCameraSdkProviderInterfaceImpl
import mlviewmodel.MlCameraViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import resources.R
import java.io.IOException
import java.time.Duration

/** The KYC_ML module as the gateway's file chooser starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraDevice.ShadowProviderCompanion::class, CameraDevice.ShadowCameraProvider::class,
    CameraDevice.ShadowImageAnalysis::class, Recordings::class], instrumentedPackages = ["androidx.camera"])
class MlCameraModuleTest {
    /**
     * video_length 5 becomes the "/00:05" cap, and otp "4821" is shown as "OTP 4821". The
     * parentheses of message2 are dropped in the subtitle, so "(in good light)" shows as "in good
     * light".
     */
    private val cameraObject = """{"type":"otp_text","otp":"4821","video_length":5,
        "kycMessagingConstants":{"otpText":"Read aloud","preFaceDetect":{"message1":"Look here","message2":"(in good light)"}}}"""

    /**
     * The host ComponentActivity only supplies the context for getModuleIntent.
     */
    private fun start(): MlCameraActivity {
        val gateway = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = MlCameraSdkProviderInterfaceImpl().getModuleIntent(gateway)
            .putExtra("cameraObject", cameraObject)
            .putExtra("acceptType", arrayOf("video/*"))
            .putExtra("captureEnabled", true)
            .putExtra("configTheme", TorvenorTheme())
        return Robolectric.buildActivity(MlCameraActivity::class.java, intent).setup().get().also { Recordings.showWindow(it) }
    }

    /**
     * idle runs queued main-looper tasks without advancing the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun refusedPermissionsGoBackAs1008WithThePermissions() {
        val activity = start()
        // FaceVideoFragment is shown before any permission is granted.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)
        val request = shadowOf(activity).nextStartedActivityForResult
        // Permissions are asked through PermissionsActivity for a result, with exactly CAMERA and
        // RECORD_AUDIO in that order.
        assertEquals(PermissionsActivity::class.java.name, request.intent.component?.className)
        assertArrayEquals(arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO),
            request.intent.getStringArrayExtra("permissions"))

        // The per-permission outcomes go back to the caller as this same JSON string.
        val denied = """{"android.permission.CAMERA":"denied"}"""
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent().putExtra("permissions", denied))
        idle()

        assertTrue(activity.isFinishing)
        // 1008 appears both as the result code and as response_code in "bundle".
        assertEquals(1008, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_ML", result.getStringExtra("module"))
        val bundle = result.getBundleExtra("bundle")!!
        assertEquals(1008, bundle.getInt("response_code"))
        assertEquals(denied, bundle.getString("permissions"))
        assertEquals("", bundle.getString("failing_url"))
    }

    /** Answers the permission request with the grants, shows the camera a face and starts recording. */
    private fun startRecording(activity: MlCameraActivity) {
        // The grants are made at application level before the answer arrives, so the camera's own
        // checks pass.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // RESULT_OK with an empty Intent is the granted answer to the pending request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        idle()
        // the screen analyses frames on its own thread; the results come back on the main thread
        val frame = CameraDevice.analyze(CameraFrames.face(480, 640, Rect(140, 200, 340, 440)))
        while (!frame.closed) { idle(); Thread.sleep(5) }
        // Start is tapped only after a face was seen.
        activity.findViewById<View>(R.id.start_recording_button).performClick()
        idle()
    }

    /** Records until the 5 s limit ends the clip; returns the review screen. */
    private fun recordClip(activity: MlCameraActivity): View {
        startRecording(activity)
        // Six seconds of looper time pass the 5 s cap, so recording stops and the review opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // This returns the root view of the review fragment now in the container.
        return activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    }

    @Test
    fun recordedVideoIsReviewedThenConfirmedOrRetaken() {
        val activity = start()
        // The activity-scoped ViewModel holds the parsed cameraObject, whose current action
        // carries the OTP.
        val model = ViewModelProvider(activity)[MlCameraViewModel::class.java]
        assertEquals("4821", model.currentAction()?.otp)
        val view = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        assertEquals("Look here", view.requireViewById<TextView>(R.id.title_text).text.toString())
        assertEquals("in good light", view.requireViewById<TextView>(R.id.subtitle_text).text.toString())

        startRecording(activity)
        // The cap label comes from video_length 5.
        assertEquals("/00:05", activity.findViewById<TextView>(R.id.max_duration_text).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))

        // the review's retake and back both return to recording
        val first = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
        assertEquals("OTP 4821", first.requireViewById<TextView>(R.id.ml_otp).text.toString())
        // ml_continue is the retake: it returns to a fresh FaceVideoFragment.
        first.requireViewById<View>(R.id.ml_continue).performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)
        val review = recordClip(activity)
        val preview = activity.supportFragmentManager.findFragmentById(R.id.container) as VideoPreviewFragment
        // Firing onPrepared by hand acts as if the video loaded, which starts the preview's
        // progress loop.
        shadowOf(review.requireViewById<VideoView>(R.id.ml_video_view)).onPreparedListener.onPrepared(MediaPlayer())
        // Back on the review returns to recording rather than finishing.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)
        assertTrue(!activity.isFinishing)
        // No message 0 may be left on the preview's handler once its view is gone.
        assertTrue(!preview.handler.hasMessages(0)) // its progress loop ended with its view

        // The third take is confirmed, which finishes the activity.
        recordClip(activity).requireViewById<View>(R.id.ml_confirm).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_ML", result.getStringExtra("module"))
        val clip = result.getParcelableExtra("mediaFileUri", Uri::class.java)!!
        // Cutting the last segment (the item id) off the clip's path must leave the MediaStore
        // video collection, so the clip was inserted there.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, clip.buildUpon().path(clip.path!!.substringBeforeLast('/')).build())
        // The saved item must hold bytes, not just a row.
        assertTrue(activity.contentResolver.openInputStream(clip)!!.use { it.readBytes() }.isNotEmpty())
        // Success carries no "bundle" extra.
        assertNull(result.getBundleExtra("bundle"))
    }

    @Test
    fun backWhileRecordingOrASecondStopTapDiscardsTheClipAndTheRebuiltCameraRecordsAnew() {
        val activity = start()
        startRecording(activity)
        // Back during recording drops the take but keeps the activity open.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(!activity.isFinishing)
        // the timer stopped with the take: no take starts on its own
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // After 6 s without a take, start is visible and enabled again.
        val start = activity.findViewById<View>(R.id.start_recording_button)
        assertTrue(start.visibility == View.VISIBLE && start.isEnabled)
        activity.findViewById<View>(R.id.start_recording_button).performClick()
        idle()
        val stop = activity.findViewById<View>(R.id.stop_recording_button)
        // The first stop tap only shows the hint and keeps recording.
        stop.performClick()
        assertEquals("Click again to restart recording", activity.findViewById<TextView>(R.id.restart_hint_text).text.toString())
        // The second tap discards the clip and rebuilds FaceVideoFragment.
        stop.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)

        // The rebuilt camera records a full clip, so after 6 s the review shows.
        activity.findViewById<View>(R.id.start_recording_button).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is VideoPreviewFragment)
    }

    @Test
    fun theStopButtonHiddenWhileTheFaceIsLostShowsAgainWithTheFace() {
        val activity = start()
        startRecording(activity)
        val stop = activity.findViewById<View>(R.id.stop_recording_button)
        // An empty frame has no face, so stop becomes GONE. The face frame after it makes stop
        // VISIBLE again.
        for ((frame, shown) in listOf(CameraFrames.empty(480, 640) to View.GONE,
                CameraFrames.face(480, 640, Rect(140, 200, 340, 440)) to View.VISIBLE)) {
            val analyzed = CameraDevice.analyze(frame)
            while (!analyzed.closed) { idle(); Thread.sleep(5) }
            idle()
            assertEquals(shown, stop.visibility)
        }
        activity.onBackPressedDispatcher.onBackPressed() // ends the take, which no later test may receive
        idle()
    }

    @Test
    fun aFailedRecordingGoesBackAs1002() {
        val activity = start()
        // The next recording fails with this IOException, whose message must come back in
        // "bundle".
        Recordings.failNext = IOException("No space left on device")
        recordClip(activity)

        // The failure finishes the activity instead of opening the review.
        assertTrue(activity.isFinishing)
        assertEquals(1002, shadowOf(activity).resultCode)
        val bundle = shadowOf(activity).resultIntent.getBundleExtra("bundle")!!
        assertEquals(1002, bundle.getInt("response_code"))
        assertEquals("No space left on device", bundle.getString("message"))
    }
}
