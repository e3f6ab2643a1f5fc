/*
 * Covers what the SDK does when the page needs something from the device: file inputs, downloads,
 * popups, and camera and location permissions. Each test calls a WebView callback on the session's
 * fragment directly, then builds the activity the SDK started from its intent and relays that
 * activity's result with receiveResult. What a file input opens depends on what the page asked for
 * first: startKycCamera picks the ML or native module, triggerOkycFlow makes the SDK ask first,
 * and by default the input opens the ML capture module. Received keeps what the page would get
 * back.
 */
package `in`.torvenor.sdk.gateway

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.widget.Button
import android.widget.TextView
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import app.bridge.WebBridge
import com.torvenor.kyc_offline.OfflineKycActivity
import com.torvenor.kyc_ml.MlCameraActivity
import android.graphics.Rect
import androidx.camera.core.CameraSelector
import camerastandin.CameraDevice
import camerastandin.CameraFrames
import camerastandin.ShadowFileImageDecoder
import resources.R as MlR
import com.torvenor.kyc_native_camera.NativeCameraActivity
import com.torvenor.torvenor_permissions.PermissionsActivity
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import `in`.torvenor.sdk.kyc.offline.OkycModule
import com.torvenor.torvenor_permissions.R as RationaleR
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import locationstandin.ShadowLocationServices
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GatewayFileTest {

    /**
     * Builds the FileChooserParams a page's file input would pass: open mode, the given accept
     * types and the capture flag; only the types and the capture flag vary between tests.
     */
    private fun chooserParams(types: Array<String> = arrayOf("image/*"), capture: Boolean = false) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = types
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
    }

    /**
     * Keeps the last array handed to the callback: null until the SDK answers, and an empty array
     * when it answers with no file.
     */
    private class Received : ValueCallback<Array<Uri?>?> {
        var value: Array<Uri?>? = null
        override fun onReceiveValue(value: Array<Uri?>?) { this.value = value }
    }

    @Test
    fun fileChooserOpensTheMlCaptureModuleAndHandsItsResultsToThePage() {
        // A theme with one color set, so the test can see the theme reach the module.
        val theme = TorvenorTheme().apply { primaryColorHex = "#123456" }
        val session = Session(cfg = config().apply { this.theme = theme })
        val received = Received()
        session.fragment.onShowFileChooser(received, chooserParams())
        val module = shadowOf(session.activity).nextStartedActivityForResult
        assertEquals(MlCameraActivity::class.java.name, module.intent.component!!.className)
        assertArrayEquals(arrayOf("image/*"), module.intent.getStringArrayExtra("acceptType"))
        // The default in getBooleanExtra is true, so false here proves the SDK set the extra from
        // isCaptureEnabled.
        assertFalse(module.intent.getBooleanExtra("captureEnabled", true))
        // The theme travels as a Serializable extra, and the module's copy keeps the color.
        assertEquals("#123456", (module.intent.getSerializableExtra("configTheme") as TorvenorTheme).primaryColorHex)
        val photo = Uri.parse("file:///data/cache/face.jpg")
        // A RESULT_OK with mediaFileUri and the module name goes to the page's callback as a
        // one-element array.
        shadowOf(session.activity).receiveResult(module.intent, Activity.RESULT_OK,
            Intent().putExtra("mediaFileUri", photo).putExtra("module", "KYC_ML"))
        assertArrayEquals(arrayOf(photo), received.value)

        // A capture error tells the host through a gateway event and answers the page with no file.
        session.fragment.onShowFileChooser(received, chooserParams())
        val again = shadowOf(session.activity).nextStartedActivityForResult
        // The message in the bundle becomes the message of the gateway event.
        shadowOf(session.activity).receiveResult(again.intent, 1002, Intent().putExtra("module", "KYC_ML")
            .putExtra("bundle", android.os.Bundle().apply { putString("message", "Camera failed") }))
        // The event is posted, so idle() is needed before checking host.events.
        idle()
        assertEquals("Camera failed", session.host.events.single().jsonObject.getString("message"))
        // The same Received is used again; its value is replaced by an empty array.
        assertEquals(0, received.value!!.size)

        // Refused camera permissions in the module end the flow with 1008.
        val (third, camera) = openModule(session, received, chooserParams(capture = true))
        val ask = shadowOf(camera).nextStartedActivityForResult
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), ask.intent.getStringArrayExtra("permissions"))
        // The permission request comes back cancelled, with CAMERA denied in its JSON; the module
        // then finishes, and its result is relayed to the session.
        shadowOf(camera).receiveResult(ask.intent, Activity.RESULT_CANCELED,
            Intent().putExtra("permissions", "{\"android.permission.CAMERA\":\"denied\"}"))
        idle()
        shadowOf(session.activity).receiveResult(third, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // Unlike the capture error above, this ends the session: 1008, with redirectUrl equal to
        // the last URL loaded into the WebView.
        session.deliverResult()
        val failure = session.host.failures.single()
        assertEquals(1008, failure.responseCode)
        assertEquals(shadowOf(session.webView).lastLoadedUrl, failure.redirectUrl)
    }

    /** Opens the page's file input with [params]; returns the intent the gateway started KYC_ML with, and the module's activity. */
    private fun openModule(session: Session, received: Received, params: WebChromeClient.FileChooserParams): Pair<Intent, MlCameraActivity> {
        // The module is started from the session's activity, so its intent comes off that
        // activity's queue of started intents.
        session.fragment.onShowFileChooser(received, params)
        val module = shadowOf(session.activity).nextStartedActivityForResult.intent
        return module to Robolectric.buildActivity(MlCameraActivity::class.java, module).setup().get()
    }

    @Test
    @Config(shadows = [CameraDevice.ShadowProviderCompanion::class, CameraDevice.ShadowCameraProvider::class,
        CameraDevice.ShadowImageAnalysis::class, CameraDevice.ShadowImageCapture::class, ShadowFileImageDecoder::class],
        instrumentedPackages = ["androidx.camera"])
    fun imageCaptureTakesAFrontCameraPhotoOnceAFaceIsInView() {
        val session = Session()
        val received = Received()
        // The preFaceDetect messages in this JSON appear on the module's title and subtitle, and
        // "KYC_ML" picks the ML module for the next file input.
        session.js<WebBridge>("androidSdkListener").startKycCamera(
            "{\"kycMessagingConstants\":{\"preFaceDetect\":{\"message1\":\"Look here\",\"message2\":\"Hold still\"}}}", "KYC_ML")
        val (module, camera) = openModule(session, received, chooserParams(capture = true))
        assertEquals("Look here", camera.findViewById<TextView>(MlR.id.title_text).text.toString())
        assertEquals("Hold still", camera.findViewById<TextView>(MlR.id.subtitle_text).text.toString())
        // The module's first started activity is its permission request; answering it with
        // RESULT_OK lets the module bind the camera, as the lens check shows.
        shadowOf(camera).receiveResult(shadowOf(camera).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        idle()
        // The ML module binds the front camera.
        assertEquals(CameraSelector.LENS_FACING_FRONT, CameraDevice.selector!!.lensFacing)

        val capture = camera.findViewById<Button>(MlR.id.capture_button)
        // Capture stays disabled on a frame with no face, and becomes enabled once a frame holds
        // one.
        for ((frame, enabled) in listOf(CameraFrames.empty(480, 640) to false,
                CameraFrames.face(480, 640, Rect(140, 200, 340, 440)) to true)) {
            val shown = CameraDevice.analyze(frame)
            // The frame is analyzed on another thread; the loop waits for it to close, then idle()
            // runs the button update posted to the main thread.
            while (!shown.closed) { idle(); Thread.sleep(5) }
            idle()
            assertEquals(enabled, capture.isEnabled)
        }
        // The click saves a photo and finishes the module; its result is then relayed to the
        // session.
        capture.performClick()
        idle()
        shadowOf(session.activity).receiveResult(module, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        // The page gets exactly one non-null Uri, whose path is a file that can be read directly.
        val photo = received.value!!.single()!!
        val bytes = File(photo.path!!).readBytes()
        // Kotlin bytes are signed, so each one is masked to 0..255 before comparing with 0xFF and
        // 0xD8.
        assertEquals(listOf(0xFF, 0xD8), bytes.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun aFileInputWithoutCaptureGetsTheFilePickedForItsTypes() {
        val session = Session()
        val received = Received()
        val pdf = Uri.parse("content://com.android.providers.downloads.documents/document/12")
        // Runs once with a picked PDF and once with a cancelled pick (null), on the same session
        // and the same Received.
        for (picked in listOf(pdf, null)) {
            val (module, picker) = openModule(session, received, chooserParams(arrayOf("application/pdf")))
            // Without capture and with a non-image type, the module opens ACTION_OPEN_DOCUMENT
            // instead of the camera, with the accept types as EXTRA_MIME_TYPES.
            val pick = shadowOf(picker).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
            assertArrayEquals(arrayOf("application/pdf"), pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))
            // A pick returns RESULT_OK with the Uri; a cancel returns RESULT_CANCELED with no
            // data.
            shadowOf(picker).receiveResult(pick, if (picked != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(picked))
            shadowOf(session.activity).receiveResult(module, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
            idle()
            // listOfNotNull gives [pdf] for the pick and an empty array for the cancel, which is
            // what the page gets.
            assertArrayEquals(listOfNotNull(picked).toTypedArray(), received.value)
        }
        // A cancelled pick tells the host, and the session goes on.
        assertEquals("No file was chosen", session.host.events.single().jsonObject.getString("message"))
        // single() on the events shows that only the cancel raised an event; the pick raised none,
        // and no failure ended the session.
        assertTrue(session.host.failures.isEmpty())
    }

    @Test
    fun pageCameraRequestForNativeOpensTheNativeCaptureModule() {
        val session = Session()
        // "KYC_NATIVE" makes the next file input open NativeCameraActivity, with the JSON passed
        // on unchanged as cameraObject.
        assertTrue(session.js<WebBridge>("androidSdkListener").startKycCamera("{\"type\":\"selfie\"}", "KYC_NATIVE"))
        val received = Received()
        session.fragment.onShowFileChooser(received, chooserParams())
        val module = shadowOf(session.activity).nextStartedActivityForResult
        assertEquals(NativeCameraActivity::class.java.name, module.intent.component!!.className)
        assertEquals("{\"type\":\"selfie\"}", module.intent.getStringExtra("cameraObject"))
        val photo = Uri.parse("file:///data/cache/photo.jpg")
        shadowOf(session.activity).receiveResult(module.intent, Activity.RESULT_OK,
            Intent().putExtra("mediaFileUri", photo).putExtra("module", "KYC_NATIVE"))
        assertArrayEquals(arrayOf(photo), received.value)
    }

    @Test
    fun okycTriggerAsksThenUploadsFile() {
        val session = Session()
        // After triggerOkycFlow, the next file input shows a choice dialog instead of starting a
        // module.
        session.js<WebBridge>("androidSdkListener").triggerOkycFlow()
        val received = Received()
        session.fragment.onShowFileChooser(received, chooserParams())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button takes the upload route, a plain ACTION_GET_CONTENT chooser; the
        // negative one opens the offline KYC module, as openOfflineKyc uses.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val chooser = shadowOf(session.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // Robolectric has no WebView provider to parse a picked file, so the chooser is cancelled.
        shadowOf(session.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null)
        // A cancelled chooser answers the page with an empty array.
        assertEquals(0, received.value!!.size)
    }

    @Test
    fun offlineKycModuleAnswersThePage() {
        val session = Session()
        val received = Received()
        val launch = openOfflineKyc(session, received)
        assertEquals(OfflineKycActivity::class.java.name, launch.component!!.className)
        // OkycModule builds the module from the launch intent; cancelByBack backs out of it, which
        // finishes it.
        val module = OkycModule(launch).apply { cancelByBack() }.activity
        assertTrue(module.isFinishing)
        shadowOf(session.activity).receiveResult(launch, shadowOf(module).resultCode, shadowOf(module).resultIntent)
        // The file input gets an empty array; the cancel is also shown as a toast, and reported to
        // the page by evaluating offlineKycSDKCallback with -1000 and "User cancelled".
        assertEquals(0, received.value!!.size)
        assertEquals("User cancelled", ShadowToast.getTextOfLatestToast())
        assertEquals("offlineKycSDKCallback(\"-1000\",\"User cancelled\", \"\")",
            shadowOf(session.webView).lastEvaluatedJavascript)
    }

    @Test
    fun pdfDownloadIsSavedWhereTheUserChooses() {
        val session = Session()
        // The download is a base64 data: URL with a PDF MIME type, so its bytes come from the URL
        // itself and not from the network.
        session.fragment.onDownloadStart("data:application/pdf;base64,JVBERi0xLjQ=", "ua", null, "application/pdf", 8)
        // The toast is shown before the user picks where to save.
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast())
        val save = shadowOf(session.activity).nextStartedActivityForResult
        // The SDK asks where to save with ACTION_CREATE_DOCUMENT typed application/pdf, then
        // writes the bytes to the Uri that comes back.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.action)
        assertEquals("application/pdf", save.intent.type)
        val target = File(session.activity.filesDir, "saved.pdf")
        // The returned Uri points into filesDir, so the bytes written there can be read back.
        shadowOf(session.activity).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // The file holds the decoded body of the data URL.
        assertEquals("%PDF-1.4", target.readText())
    }

    @Test
    fun popupOpensInsideAndBackClosesIt() {
        val session = Session()
        // WebViewTransport is the holder a window.open request passes; onCreateWindow must put its
        // new WebView in it.
        val transport = session.webView.WebViewTransport()
        val message = Message.obtain(android.os.Handler(android.os.Looper.getMainLooper()), 1, transport)
        session.fragment.onCreateWindow(null, message)
        val popups = session.fragment.binding!!.popupContainer
        // The popup is added to popupContainer inside the SDK's own view; no new activity is
        // started.
        assertEquals(1, popups.childCount)
        // The same instance: the popup WebView shown is the one handed back to the page.
        assertTrue(transport.webView === popups.getChildAt(0))
        // Back closes the open popup first, instead of asking whether to leave the session.
        session.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, popups.childCount)
    }

    @Test
    fun pageCameraRequestIsGrantedAfterRationale() {
        val session = Session()
        var granted: Array<String>? = null
        // A video-capture request from the page's origin; grant records the resources the SDK
        // grants.
        session.fragment.onRequestPermission(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://ext.gateway.example")
            override fun getResources() = arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
            override fun grant(resources: Array<String>?) { granted = resources }
            override fun deny() {}
        })
        val request = shadowOf(session.activity).nextStartedActivityForResult
        // The SDK asks through PermissionsActivity, and building that activity from the intent
        // makes its first system request.
        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, request.intent).setup().get()
        val camera = shadowOf(permissions).lastRequestedPermission
        // RESOURCE_VIDEO_CAPTURE is asked for as the CAMERA permission.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), camera.requestedPermissions)

        shadowOf(permissions.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // -1 is PERMISSION_DENIED; with the rationale flag set, the activity shows a rationale
        // dialog naming the permission instead of finishing.
        permissions.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, intArrayOf(-1))
        val rationale = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rationale.findViewById<TextView>(RationaleR.id.rationale_message)!!.text.contains(Manifest.permission.CAMERA))
        shadowOf(permissions.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        // Allow closes the dialog and asks for CAMERA again.
        rationale.findViewById<Button>(RationaleR.id.allow_button)!!.performClick()
        assertFalse(rationale.isShowing)
        val again = shadowOf(permissions).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), again.requestedPermissions)
        // 0 is PERMISSION_GRANTED.
        permissions.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(0))

        assertEquals(Activity.RESULT_OK, shadowOf(permissions).resultCode)
        // The extra is a map printed as permission=granted pairs.
        assertEquals("{android.permission.CAMERA=true}", shadowOf(permissions).resultIntent.getStringExtra("permissions"))
        shadowOf(session.activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(permissions).resultIntent)
        // Relaying the OK result makes the SDK grant the page exactly the resources it asked for.
        assertArrayEquals(arrayOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE), granted)
    }

    @Test
    fun deniedLocationEndsFlowWithPermissions() {
        val session = Session()
        var granted: Boolean? = null
        session.fragment.onGeolocationPermissionsShowPrompt("https://ext.gateway.example", object : GeolocationPermissions.Callback {
            override fun invoke(origin: String?, allow: Boolean, retain: Boolean) { granted = allow }
        })
        val request = shadowOf(session.activity).nextStartedActivityForResult
        assertEquals(PermissionsActivity::class.java.name, request.intent.component!!.className)
        val asked = request.intent.getStringArrayExtra("permissions")!!
        // A location prompt asks for both fine and coarse location.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked)

        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, request.intent).setup().get()
        val prompt = shadowOf(permissions).lastRequestedPermission
        // The activity asks one permission at a time: fine first, then coarse after fine is
        // denied.
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), prompt.requestedPermissions)
        permissions.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(-1))
        val second = shadowOf(permissions).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), second.requestedPermissions)
        permissions.onRequestPermissionsResult(second.requestCode, second.requestedPermissions, intArrayOf(-1))
        // With no rationale flag set, two denials finish the activity with a toast.
        assertTrue(permissions.isFinishing)
        assertEquals("Please allow coarse and fine location permission", ShadowToast.getTextOfLatestToast())

        val result = shadowOf(permissions).resultIntent
        shadowOf(session.activity).receiveResult(request.intent, shadowOf(permissions).resultCode, result)
        // The page's geolocation callback gets allow = false.
        assertEquals(false, granted)
        // The session ends two seconds after the denial, so the clock is advanced before
        // deliverResult.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        session.deliverResult()
        val failure = session.host.failures.single()
        assertEquals(1008, failure.responseCode)
        assertEquals(1008, failure.errorCode)
        // A location denial ends the session with 1008 as both responseCode and errorCode.
        assertEquals("Permissions required to proceed", failure.responseMsg)
        // Each denied permission is listed in the result as name=false.
        assertTrue(result.getStringExtra("permissions")!!.contains("android.permission.ACCESS_FINE_LOCATION=false"))
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun grantedLocationIsCheckedAgainstTheLocationSettings() {
        val session = Session()
        val answers = mutableListOf<Boolean>()
        for (resolvable in listOf(false, true)) {
            // resolvable decides whether the settings check fails in a way the user can fix; both
            // rounds must end granted.
            ShadowLocationServices.resolvable = resolvable
            session.fragment.onGeolocationPermissionsShowPrompt("https://ext.gateway.example",
                GeolocationPermissions.Callback { _, allow, _ -> answers += allow })
            val request = shadowOf(session.activity).nextStartedActivityForResult
            val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, request.intent).setup().get()
            // Two prompts, fine then coarse, each answered 0 (granted).
            repeat(2) {
                val asked = shadowOf(permissions).lastRequestedPermission
                permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0))
            }
            // Runs the location settings check that follows the grants.
            idle()
            // Settings not met: the system's turn-on dialog, which the user accepts.
            if (resolvable) shadowOf(permissions).callOnActivityResult(
                shadowOf(permissions).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
            assertEquals(Activity.RESULT_OK, shadowOf(permissions).resultCode)
            // The result carries LocationSettings=true together with the permissions.
            assertTrue(shadowOf(permissions).resultIntent.getStringExtra("permissions")!!.contains("LocationSettings=true"))
            shadowOf(session.activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(permissions).resultIntent)
        }
        // The page's callback was allowed in both rounds.
        assertEquals(listOf(true, true), answers)
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun locationSettingsThatCannotBeMetEndTheRequest() {
        // The settings check fails, with no fix to offer the user.
        ShadowLocationServices.unresolvable = true
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Both permissions are granted up front, so the activity goes straight to the settings
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*location)
        // Built without a session; the intent carries only the permission names.
        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, Intent().putExtra("permissions", location)).setup().get()
        idle()
        // Resets the shadow's static flags before the assertions, so a failing assertion does not
        // leave them set.
        ShadowLocationServices.reset()
        assertTrue(permissions.isFinishing)
        // Settings that cannot be met end the request as RESULT_CANCELED with
        // LocationSettings=false.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(permissions).resultCode)
        assertTrue(shadowOf(permissions).resultIntent.getStringExtra("permissions")!!.contains("LocationSettings=false"))
    }

    @Test
    fun rationaleAnswersOncePerPermissionAndACancelDenies() {
        val asked = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val permissions = Robolectric.buildActivity(PermissionsActivity::class.java, Intent().putExtra("permissions", asked)).setup().get()
        // The rationale flag is set for both permissions, so each denial shows the dialog.
        for (permission in asked) shadowOf(permissions.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        var prompt = shadowOf(permissions).lastRequestedPermission
        permissions.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(-1))
        // Deny is clicked twice. The second click must not count: the activity goes on to
        // RECORD_AUDIO rather than finishing or skipping it.
        val deny = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<Button>(RationaleR.id.deny_button)!!
        deny.performClick()
        deny.performClick()
        assertFalse(permissions.isFinishing)
        prompt = shadowOf(permissions).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), prompt.requestedPermissions)
        permissions.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, intArrayOf(-1))
        (ShadowDialog.getLatestDialog() as AlertDialog).cancel()
        // Cancelling the dialog, with no button pressed, counts as denying RECORD_AUDIO; idle()
        // lets the finish run.
        idle()
        assertTrue(permissions.isFinishing)
        val result = shadowOf(permissions).resultIntent.getStringExtra("permissions")!!
        // Both permissions are recorded false: CAMERA through the deny button, RECORD_AUDIO
        // through the cancel.
        assertTrue(result, result.contains("CAMERA=false") && result.contains("RECORD_AUDIO=false"))
    }

    @Test
    fun aFailedOfflineKycModuleAnswersTheFileInput() {
        val session = Session()
        val received = Received()
        val launch = openOfflineKyc(session, received)
        // A cancelled result tagged KYC_OFFLINE answers the file input with an empty array.
        shadowOf(session.activity).receiveResult(launch, Activity.RESULT_CANCELED, Intent().putExtra("module", "KYC_OFFLINE"))
        assertEquals(0, received.value!!.size)
    }

    /** The page asks for offline KYC, then its file input opens the module: returns the module's intent. */
    private fun openOfflineKyc(session: Session, received: Received): Intent {
        // After triggerOkycFlow the file input asks first, and its negative button picks the
        // offline KYC module.
        session.js<WebBridge>("androidSdkListener").triggerOkycFlow()
        session.fragment.onShowFileChooser(received, chooserParams())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Returns the intent without building the module; callers build the module or answer the
        // intent themselves.
        return shadowOf(session.activity).nextStartedActivityForResult.intent
    }
}
