/*
 * Drives the native camera module under Robolectric as the gateway starts it and checks the result
 * it finishes with. launch builds the registry's module intent with the camera JSON, accept type
 * and capture flag. Each test then answers, in order, the screens the module starts for a result:
 * the permission screen, then the camera or picker, then the cropper for picked photos.
 * nextStartedActivityForResult pops the oldest pending request, so the answers must follow that
 * order. The main looper is idled after each result so the module's posted work runs before the
 * checks.
 */
package com.torvenor.kyc_native_camera

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toFile
import com.torvenor.sdk.R
import com.torvenor.torvenor_permissions.PermissionsActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import `in`.torvenor.sdk.kyc.cropper.CropImageActivity
import kyc.capture.MediaCaptureFragment
import kyc.capture.VideoPreviewFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Runs the KYC_NATIVE module as the gateway launches it. The system camera, the picker and the
 * permission screen are other apps or screens: their activity result stands in for them, with a
 * real file.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFileChooserParams::class])
class NativeCameraActivityTest {

    /**
     * Returns the controller rather than the activity, so a test can later drive pause, stop and
     * destroy.
     */
    private fun launch(acceptType: String, captureEnabled: Boolean): ActivityController<NativeCameraActivity> {
        // the intent the gateway gets from the module registry, with the extras it adds
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // The !! fails at once if nothing is registered for KYC_NATIVE. The otp 4821 and
        // video_length 15 reappear later as the preview's "OTP 4821" and the capture's 15-second
        // limit.
        val intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_NATIVE)!!
            .getModuleIntent(host)
            .putExtra("cameraObject", """{"type":"otp_text","otp":"4821","video_length":15}""")
            .putExtra("acceptType", arrayOf(acceptType))
            .putExtra("captureEnabled", captureEnabled)
        val controller = Robolectric.buildActivity(NativeCameraActivity::class.java, intent).setup()
        // Idling after setup lets the module post its first step, such as the permission request
        // or the chooser dialog.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Answers the next screen the module started and returns the intent it was started with. */
    private fun answer(activity: Activity, resultCode: Int, data: Intent?): Intent {
        // Because this pops the request, a second call answers the following screen.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(started, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
        return started
    }

    private fun writeJpeg(file: File, width: Int, height: Int) {
        // The bitmap is blank and only its size matters: the crop test measures the output ratio
        // from it.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun errorBundle(activity: Activity): Bundle {
        // Failures tag the result with the module name and nest their details in the bundle extra.
        // The !! fails the test if that bundle is absent.
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_NATIVE", result.getStringExtra("module"))
        @Suppress("DEPRECATION")
        return result.getBundleExtra("bundle")!!
    }

    @Test
    fun photoFromTheSystemCameraIsCompressedAndReturned() {
        val activity = launch("image/*", captureEnabled = true).get()
        val permissionRequest = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PermissionsActivity::class.java.name, permissionRequest.component!!.className)
        // A photo needs only the camera permission, and the capture intent is next in the queue
        // after the grant.
        assertArrayEquals(arrayOf("android.permission.CAMERA"), permissionRequest.getStringArrayExtra("permissions"))
        shadowOf(activity).receiveResult(permissionRequest, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.torvenor.sdk.fileprovider", output.authority)
        // The JPEG is written at the cache dir plus the output Uri's last segment, so the provider
        // maps that segment straight to a cache file. The camera result carries no data, and the
        // module still finds the file it named.
        writeJpeg(File(activity.cacheDir, output.lastPathSegment!!), 800, 600)
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<TextView>(R.id.btn_use).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val result = shadowOf(activity).resultIntent
        assertEquals("KYC_NATIVE", result.getStringExtra("module"))
        @Suppress("DEPRECATION")
        val file = result.getParcelableExtra<Uri>("mediaFileUri")!!.toFile()
        assertTrue(file.exists())
        // The result is a new JPEG_ file under cacheDir/images, not the file the camera wrote
        // directly in the cache dir.
        assertTrue(file.name.startsWith("JPEG_"))
        assertEquals(File(activity.cacheDir, "images"), file.parentFile)
    }

    @Test
    fun recordedVideoIsPreviewedWithItsOtpAndSubmitted() {
        val activity = launch("video/*", captureEnabled = true).get()
        val permissionRequest = answer(activity, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf("android.permission.CAMERA", "android.permission.RECORD_AUDIO"),
            permissionRequest.getStringArrayExtra("permissions"))
        val video = File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
        val capture = answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        // The size limit is 10 × 1024 × 1024 = 10,485,760 bytes, and the 15-second limit is
        // video_length from cameraObject.
        assertEquals(10L * 1024 * 1024, capture.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, -1))
        assertEquals(15, capture.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, -1))

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is VideoPreviewFragment)
        assertEquals("OTP 4821", activity.findViewById<TextView>(R.id.txtPrevOtpTorvenor).text.toString())
        // Submit sets the result without a looper idle, and it returns the capture's own Uri
        // unchanged.
        activity.findViewById<TextView>(R.id.submitVideo).performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        assertEquals(Uri.fromFile(video), shadowOf(activity).resultIntent.getParcelableExtra<Uri>("mediaFileUri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePreviewsProgressLoopRunsOnceAndEndsWithItsView() {
        val controller = launch("video/*", captureEnabled = true)
        val activity = controller.get()
        answer(activity, Activity.RESULT_OK, null)
        answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(activity.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) })))
        val preview = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as VideoPreviewFragment
        // The shadow exposes the VideoView's prepared listener, so the test fires it directly,
        // passing a null MediaPlayer.
        val prepared = shadowOf(activity.findViewById<VideoView>(R.id.videoView)).onPreparedListener
        prepared.onPrepared(null)
        val first = preview.handler
        prepared.onPrepared(null) // prepared again, as on coming back from the background
        // The looper is not idled, so a pending message with what 0 would stay visible. The first
        // handler holding none after a second prepare means the loops do not pile up.
        assertFalse(first.hasMessages(0))
        controller.pause().stop().destroy()
        // Destroying the activity clears the current handler's message too, so the loop ends with
        // its view.
        assertFalse(preview.handler.hasMessages(0))
    }

    @Test
    fun retakeFromThePreviewRecordsAgain() {
        val activity = launch("video/*", captureEnabled = true).get()
        answer(activity, Activity.RESULT_OK, null)
        val video = File(activity.cacheDir, "first.mp4").apply { writeBytes(ByteArray(64)) }
        answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))

        // Retake returns to the capture fragment and begins again at the permission request
        // instead of finishing.
        activity.findViewById<TextView>(R.id.retakeVideo).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is MediaCaptureFragment)
        val permissionRequest = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PermissionsActivity::class.java.name, permissionRequest.component!!.className)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun pickedPhotoIsCroppedToTheFixedRatioAndReturned() {
        val activity = launch("image/*", captureEnabled = false).get()
        // With capture off, a photo starts with an AlertDialog whose positive button opens the
        // picker.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val picked = File(activity.cacheDir, "gallery.jpg").apply { writeJpeg(this, 1000, 1000) }
        val pick = answer(activity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        assertEquals("image/*", pick.type)

        val cropRequest = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CropImageActivity::class.java.name, cropRequest.component!!.className)
        // The cropper runs as its own activity from the module's request, and its result intent
        // goes back to the module unchanged.
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, cropRequest).setup().get()
        cropper.findViewById<TextView>(R.id.crop_image_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).resultCode)
        shadowOf(activity).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(cropper).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        val file = shadowOf(activity).resultIntent.getParcelableExtra<Uri>("mediaFileUri")!!.toFile()
        // Only the bounds are decoded. The 1000 × 1000 pick should come out at 1000 × 625, and
        // 1000 / 625 = 1.6.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // 4 : 2.5 across the whole width of the square photo
        assertEquals(1.6f, bounds.outWidth / bounds.outHeight.toFloat(), 0.02f)
    }

    @Test
    fun pickedVideoIsReturnedWithoutCropping() {
        val activity = launch("video/*", captureEnabled = false).get()
        val clip = Uri.parse("content://media/external/video/media/7")
        // A video pick starts without any dialog, and its content Uri comes back as picked, with
        // no crop request in between.
        val pick = answer(activity, Activity.RESULT_OK, Intent().setData(clip))
        assertEquals("video/*", pick.type)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        @Suppress("DEPRECATION")
        assertEquals(clip, shadowOf(activity).resultIntent.getParcelableExtra<Uri>("mediaFileUri"))
    }

    @Test
    fun cancelRefusalAndBackGoBackInTheErrorBundle() {
        val cancelled = launch("image/*", captureEnabled = false).get()
        (ShadowDialog.getLatestDialog() as AlertDialog).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        // A cancelled dialog gives -1000 as both the result code and the response_code extra.
        assertEquals(-1000, shadowOf(cancelled).resultCode)
        assertEquals(-1000, shadowOf(cancelled).resultIntent.getIntExtra("response_code", 0))
        assertEquals("File selection cancelled", errorBundle(cancelled).getString("message"))

        val refused = launch("image/*", captureEnabled = true).get()
        // A refusal arrives as RESULT_CANCELED from the permission screen. Its permissions text is
        // copied into the bundle unchanged, and 1008 is both the result code and the error_code.
        answer(refused, Activity.RESULT_CANCELED, Intent().putExtra("permissions", "{android.permission.CAMERA=false}"))
        assertEquals(1008, shadowOf(refused).resultCode)
        assertEquals(1008, errorBundle(refused).getInt("error_code"))
        assertEquals("{android.permission.CAMERA=false}", errorBundle(refused).getString("permissions"))

        val backed = launch("image/*", captureEnabled = true).get()
        // Back pressed before the permission is answered gives result code 1010 but error_code
        // 1002, so the two can differ.
        backed.onBackPressedDispatcher.onBackPressed()
        assertEquals(1010, shadowOf(backed).resultCode)
        assertEquals(1002, errorBundle(backed).getInt("error_code"))

        // (video: the photo's FileProvider keeps its first test's paths for the whole run)
        val failed = launch("video/*", captureEnabled = true).get()
        answer(failed, Activity.RESULT_OK, null)
        // A cancelled capture after a granted permission gives result code 1002 with the
        // capture-failed message.
        answer(failed, Activity.RESULT_CANCELED, null)
        assertEquals(1002, shadowOf(failed).resultCode)
        assertEquals("Media capture failed", errorBundle(failed).getString("message"))
    }
}
