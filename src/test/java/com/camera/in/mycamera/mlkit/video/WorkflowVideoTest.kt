/*
 * Drives the video step of the KYC workflow end to end under Robolectric, using the camera shadows
 * and Recordings. The web page's file chooser opens the video screen, and an analyzed face frame
 * shows the record button. A recording ends on the time limit or on the stop button, and its
 * preview either retakes the clip or returns the clip's Uri to the page. The host, gateway and
 * navigation host are built in init, so each test starts from a fresh activity stack and fresh
 * shadow state.
 */
package com.camera.`in`.mycamera.mlkit.video

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import androidx.camera.core.CameraSelector
import camerastandin.CameraDevice
import camerastandin.CameraFrames
import camerastandin.Recordings
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.kyc.WorkflowHostActivity
import `in`.torvenor.sdk.kyc.workflow.interfaces.AndroidKycListener
import `in`.torvenor.sdk.kyc.workflow.ui.WorkflowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import res.R
import java.io.File
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraDevice.ShadowProviderCompanion::class, CameraDevice.ShadowCameraProvider::class,
    CameraDevice.ShadowImageAnalysis::class, Recordings::class], instrumentedPackages = ["androidx.camera"])
class WorkflowVideoTest {
    /**
     * Property initializers and init run in order, so the host is fully set up before init uses
     * it.
     */
    private val host = Robolectric.buildActivity(WorkflowHostActivity::class.java).setup().get()
    private val gateway: TorvenorActivity
    private val navHost: NavHostFragment
    private val workflow: WorkflowFragment
    /**
     * Each entry is what the page's file-chooser callback received; an empty list means the page
     * has not been answered yet.
     */
    private val answers = mutableListOf<List<Uri?>?>()

    init {
        // the rationale flags live in Robolectric's package manager across test classes
        listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).forEach {
            shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(it, false)
        }
        // Starting the session makes the host launch the gateway for a result; the gateway is
        // built from that same intent, taken from the shadow, so it gets the extras it would get
        // on a device.
        host.session.start("DID2412", "user@example.in")
        gateway = Robolectric.buildActivity(TorvenorActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()
        // single() asserts that the gateway holds exactly one fragment, its NavHostFragment.
        navHost = gateway.supportFragmentManager.fragments.single() as NavHostFragment
        // screens of other modules that cannot be created here are stood in for by a plain fragment
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        workflow = navHost.childFragmentManager.primaryNavigationFragment as WorkflowFragment
        Recordings.showWindow(gateway)
        // Both permissions are granted before the page asks for the camera; the last test revokes
        // one of them again.
        shadowOf(gateway.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // The web view's JavaScript bridge is taken from the shadow and called directly, as the
        // page's script would call it, to configure the selfie step.
        val kyc = shadowOf(workflow.binding!!.webView).getJavascriptInterface("androidKycListener") as AndroidKycListener
        // The assertions below rely on these values: otp 4711, a 12-second video length, one user
        // instruction, and the pre-face message "(Closer)", which is shown as "Closer".
        kyc.setCameraState(
            """{"type":"SELFIE","title":"Video","description":"Read the OTP","method":"otp_text","otp":"4711",
               "video_length":12,"sub_actions":[{"type":"USER_INSTRUCTION","description":"Remove glasses"}],
               "kycMessagingConstants":{"otpText":"Read aloud","preFaceDetect":{"message1":"Hold still","message2":"(Closer)"}}}"""
        )
    }

    /**
     * Runs every task queued on the main looper, including the executor tasks posted by the
     * shadows.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun recordVideo(): TorvenorVideoFragment {
        // These are the parameters a page's video input would give: capture enabled, video types
        // only, one file.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = true
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
        }
        val webView = workflow.binding!!.webView
        // Calling onShowFileChooser on the gateway's chrome client navigates to the video screen;
        // each answer is stored as a list, and a null answer is stored as null.
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers += it?.toList() }, params)
        idle()
        return navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoFragment
    }

    /** The camera sees a face; the record button starts a clip that the time limit (12 s) or two taps on stop end; returns the preview. */
    private fun recordClip(screen: TorvenorVideoFragment, tapStop: Boolean = false): View {
        // A face box spanning 140..340 across and 200..440 down, in a 480 by 640 frame, is what
        // makes the screen show the record button.
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(140, 200, 340, 440)))
        idle()
        screen.requireView().requireViewById<View>(R.id.fabRecordVideo).performClick()
        if (tapStop) screen.requireView().requireViewById<View>(R.id.fabstopVideo).run {
            // Stop must already be visible right after the record tap.
            assertEquals(View.VISIBLE, visibility)
            performClick()
            performClick()
        }
        // 13 s passes the 12 s video_length, so the time limit ends the clip, while 1 s is enough
        // once stop has been tapped; advancing the clock also sets the clip's recorded length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(if (tapStop) 1 else 13))
        return (navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoPreviewFragment).requireView()
    }

    @Test
    fun aFaceShowsTheRecordButtonAndTheConfirmedVideoGoesToThePageAfterARetake() {
        val screen = recordVideo()
        val view = screen.requireView()
        // Before any frame is analyzed, the record button is hidden and the pre-face message is
        // shown without its parentheses.
        assertEquals(View.GONE, view.requireViewById<View>(R.id.fabRecordVideo).visibility)
        assertEquals("Closer", view.requireViewById<TextView>(R.id.torvenor_txt_small_instruction).text.toString())

        // the camera's frame with a face goes through the bound analyzer to the screen
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(140, 200, 340, 440)))
        idle()
        // Binding chose the front camera.
        assertEquals(CameraSelector.LENS_FACING_FRONT, CameraDevice.selector!!.lensFacing)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.fabRecordVideo).visibility)
        assertEquals("4711", view.requireViewById<TextView>(R.id.txt_otp_torvenor).text.toString())
        assertEquals("* Remove glasses", view.requireViewById<TextView>(R.id.torvenor_txt_user_instruction).text.toString())

        // retake: the preview closes, the page's chooser opens the video screen again
        val first = recordClip(screen)
        assertEquals("OTP 4711", first.requireViewById<TextView>(R.id.txt_prev_otp_torvenor).text.toString())
        first.requireViewById<View>(R.id.retake_video).performClick()
        idle()
        assertEquals(R.id.videoCaptureFragment, navHost.navController.currentDestination!!.id)
        // A retake sends nothing to the page.
        assertEquals(emptyList<List<Uri?>?>(), answers)

        // the second clip is ended on stop's second tap; confirm: both screens close and the page receives it
        recordClip(navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoFragment, tapStop = true)
            .requireViewById<View>(R.id.submit_video).performClick()
        idle()
        assertEquals(R.id.workflowFragment, navHost.navController.currentDestination!!.id)
        // The page gets exactly one answer holding exactly one Uri, which points to a file in the
        // named folder under the gateway's cache directory.
        val clip = File(answers.single()!!.single()!!.path!!)
        assertEquals(File(gateway.cacheDir, "torvenor"), clip.parentFile)
        assertTrue(clip.length() > 0)
        // Both clips, the retaken one and the confirmed one, stay in that folder.
        assertEquals(2, clip.parentFile!!.listFiles()!!.size)
    }

    @Test
    fun backOnTheReviewReturnsToTheCaptureScreen() {
        val review = recordClip(recordVideo())
        val preview = navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoPreviewFragment
        // Robolectric plays no media, so the VideoView's prepared callback is fired by hand; this
        // starts the preview's progress loop that is checked at the end.
        shadowOf(review.requireViewById<VideoView>(R.id.video_view)).onPreparedListener.onPrepared(null)
        gateway.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.videoCaptureFragment, navHost.navController.currentDestination!!.id)
        assertFalse(gateway.isFinishing)
        assertEquals(emptyList<List<Uri?>?>(), answers)
        // the review's progress loop ended with its view
        assertFalse(preview.handler.hasMessages(0))
    }

    @Test
    fun aFailedRecordingClosesTheScreenWithNoFile() {
        val screen = recordVideo()
        // Set after the screen opens, so it applies to the recording started below; it is tied to
        // this test's application.
        Recordings.failNext = IOException("No space left on device")
        CameraDevice.analyze(CameraFrames.face(480, 640, Rect(140, 200, 340, 440)))
        idle()
        screen.requireView().requireViewById<View>(R.id.fabRecordVideo).performClick()
        // The recording fails when the time limit stops it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13))
        assertEquals(R.id.workflowFragment, navHost.navController.currentDestination!!.id)
        // The failure's message is shown as a toast.
        assertEquals("No space left on device", ShadowToast.getTextOfLatestToast())
        // On failure the page is answered with an empty list, not null.
        assertEquals(listOf(emptyList<Uri?>()), answers)
    }

    @Test
    fun withoutThePermissionsTheVideoScreenClosesAsOnBack() {
        // The arguments of a real video screen are kept, so the same destination can be opened
        // again after leaving it.
        val args = recordVideo().requireArguments()
        gateway.onBackPressedDispatcher.onBackPressed()
        idle()
        // Only audio is revoked; opening the video screen again with the saved arguments must
        // close it at once and leave the workflow screen current.
        shadowOf(gateway.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        navHost.navController.navigate(R.id.videoCaptureFragment, args)
        idle()
        assertEquals(R.id.workflowFragment, navHost.navController.currentDestination!!.id)
    }
}
