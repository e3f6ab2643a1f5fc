package com.torvenor.kyc_ml

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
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
import resources.R

/** The KYC_ML module as the gateway's file chooser starts it. */
@RunWith(RobolectricTestRunner::class)
class MlCameraModuleTest {
    private val cameraObject = """{"type":"otp_text","otp":"4821","video_length":5,
        "kycMessagingConstants":{"otpText":"Read aloud","preFaceDetect":{"message1":"Look here","message2":"(in good light)"}}}"""

    private fun start(): MlCameraActivity {
        val gateway = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = MlCameraSdkProviderInterfaceImpl().getModuleIntent(gateway)
            .putExtra("cameraObject", cameraObject)
            .putExtra("acceptType", arrayOf("video/*"))
            .putExtra("captureEnabled", true)
            .putExtra("configTheme", TorvenorTheme())
        return Robolectric.buildActivity(MlCameraActivity::class.java, intent).setup().get()
    }

    @Test
    fun refusedPermissionsGoBackAs1008WithThePermissions() {
        val activity = start()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PermissionsActivity::class.java.name, request.intent.component?.className)
        assertArrayEquals(arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO),
            request.intent.getStringArrayExtra("permissions"))

        val denied = """{"android.permission.CAMERA":"denied"}"""
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent().putExtra("permissions", denied))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(1008, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_ML", result.getStringExtra("module"))
        val bundle = result.getBundleExtra("bundle")!!
        assertEquals(1008, bundle.getInt("response_code"))
        assertEquals(denied, bundle.getString("permissions"))
        assertEquals("", bundle.getString("failing_url"))
    }

    @Test
    fun recordedVideoIsReviewedThenConfirmedOrRetaken() {
        val activity = start()
        val model = ViewModelProvider(activity)[MlCameraViewModel::class.java]
        assertEquals("4821", model.currentAction()?.otp)
        assertEquals(5, model.currentAction()?.videoLength)
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as FaceVideoFragment
        val view = fragment.requireView()
        assertEquals("Look here", view.requireViewById<android.widget.TextView>(R.id.title_text).text.toString())
        assertEquals("in good light", view.requireViewById<android.widget.TextView>(R.id.subtitle_text).text.toString())

        // What the finalized recording hands on: the recorded file, then the review screen.
        for (take in listOf("first", "second")) {
            model.setVideoUri(Uri.parse("content://media/external/video/media/$take"))
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, VideoPreviewFragment()).commitNow()
            val preview = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
            assertEquals("OTP 4821", preview.requireViewById<android.widget.TextView>(R.id.ml_otp).text.toString())
            if (take == "first") {
                preview.requireViewById<android.view.View>(R.id.ml_continue).performClick()
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FaceVideoFragment)
                assertTrue(!activity.isFinishing)
            } else {
                preview.requireViewById<android.view.View>(R.id.ml_confirm).performClick()
            }
        }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_ML", result.getStringExtra("module"))
        assertEquals(Uri.parse("content://media/external/video/media/second"), result.getParcelableExtra("mediaFileUri", Uri::class.java))
        assertNull(result.getBundleExtra("bundle"))
    }
}
