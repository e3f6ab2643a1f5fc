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
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import app.facecapture.FaceDetectorProcessor
import camerastandin.CameraFrames
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.kyc.WorkflowHostActivity
import `in`.torvenor.sdk.kyc.workflow.interfaces.AndroidKycListener
import `in`.torvenor.sdk.kyc.workflow.ui.WorkflowFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import res.R

@RunWith(RobolectricTestRunner::class)
class WorkflowVideoTest {
    private val host = Robolectric.buildActivity(WorkflowHostActivity::class.java).setup().get()
    private val gateway: TorvenorActivity
    private val navHost: NavHostFragment
    private val workflow: WorkflowFragment
    private val answers = mutableListOf<List<Uri?>?>()

    init {
        host.session.start("DID2412", "user@example.in")
        gateway = Robolectric.buildActivity(TorvenorActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup().get()
        navHost = gateway.supportFragmentManager.fragments.single() as NavHostFragment
        // screens of other modules that cannot be created here are stood in for by a plain fragment
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        workflow = navHost.childFragmentManager.primaryNavigationFragment as WorkflowFragment
        shadowOf(gateway.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val kyc = shadowOf(workflow.binding!!.webView).getJavascriptInterface("androidKycListener") as AndroidKycListener
        kyc.setCameraState(
            """{"type":"SELFIE","title":"Video","description":"Read the OTP","method":"otp_text","otp":"4711",
               "video_length":12,"sub_actions":[{"type":"USER_INSTRUCTION","description":"Remove glasses"}],
               "kycMessagingConstants":{"otpText":"Read aloud","preFaceDetect":{"message1":"Hold still","message2":"(Closer)"}}}"""
        )
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun recordVideo(): TorvenorVideoFragment {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = true
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("video/*")
        }
        val webView = workflow.binding!!.webView
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { answers += it?.toList() }, params)
        idle()
        return navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoFragment
    }

    /** The camera this machine lacks ends a recording in this file; the screen then opens its preview as on Finalize. */
    private fun finishRecording(file: Uri): View {
        navHost.navController.navigate(
            TorvenorVideoFragmentDirections.actionVideoCaptureFragmentToVideoPreviewFragment(file, "4711", "otp_text"))
        idle()
        return (navHost.childFragmentManager.primaryNavigationFragment as TorvenorVideoPreviewFragment).requireView()
    }


    @Test
    fun aFaceShowsTheRecordButtonAndTheConfirmedVideoGoesToThePageAfterARetake() {
        val screen = recordVideo()
        val view = screen.requireView()
        assertEquals(View.GONE, view.requireViewById<View>(R.id.fabRecordVideo).visibility)
        assertEquals("Closer", view.requireViewById<TextView>(R.id.torvenor_txt_small_instruction).text.toString())

        // a camera frame with a face goes through the face processor to the screen
        val overlay = view.requireViewById<TorvenorGraphicOverlay>(R.id.graphic_overlay_video)
        FaceDetectorProcessor(gateway, null)
            .processImageProxy(CameraFrames.frame(CameraFrames.face(480, 640, Rect(140, 200, 340, 440))), overlay)
        idle()
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.fabRecordVideo).visibility)
        assertEquals("4711", view.requireViewById<TextView>(R.id.txt_otp_torvenor).text.toString())
        assertEquals("* Remove glasses", view.requireViewById<TextView>(R.id.torvenor_txt_user_instruction).text.toString())

        // retake: the preview closes, the page's chooser opens the video screen again
        val first = finishRecording(Uri.parse("file:///data/first.mp4"))
        assertEquals("OTP 4711", first.requireViewById<TextView>(R.id.txt_prev_otp_torvenor).text.toString())
        first.requireViewById<View>(R.id.retake_video).performClick()
        idle()
        assertEquals(R.id.videoCaptureFragment, navHost.navController.currentDestination!!.id)
        assertEquals(emptyList<List<Uri?>?>(), answers)

        // confirm: both screens close and the page receives the recorded file
        val second = Uri.parse("file:///data/second.mp4")
        finishRecording(second)
            .requireViewById<View>(R.id.submit_video).performClick()
        idle()
        assertEquals(R.id.workflowFragment, navHost.navController.currentDestination!!.id)
        assertEquals(listOf(listOf(second)), answers)
    }
}
