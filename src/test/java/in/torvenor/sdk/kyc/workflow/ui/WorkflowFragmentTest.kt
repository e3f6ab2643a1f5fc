/*
 * Drives a KYC workflow screen hosted in a WebView through the JavaScript bridge and
 * WebChromeClient hooks that the page itself would use, and checks where each request ends up.
 * Construction starts a session on a host activity and builds the gateway activity from the intent
 * that session launched for a result. It then picks the workflow fragment out of the gateway's
 * navigation host. Each test calls the bridge or the chrome client, runs the main looper with
 * idle(), and then inspects one of several outcomes: the navigation destination and its arguments,
 * the started activities, the gateway's result, or what reached the page. File answers collect in
 * answers, and replies to the page show as the WebView's last loaded javascript: URL.
 */
package `in`.torvenor.sdk.kyc.workflow.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.navigation.fragment.NavHostFragment
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.kyc.WorkflowHostActivity
import `in`.torvenor.sdk.kyc.offline.ui.OfflineKycWebView
import `in`.torvenor.sdk.kyc.workflow.interfaces.AndroidKycListener
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import locationstandin.ShadowLocationServices
import res.R
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkflowFragmentTest {

    /**
     * Built in a property initialiser, and JUnit makes a fresh instance for each test method, so
     * every test gets its own host, gateway and fragment.
     */
    private val host = Robolectric.buildActivity(WorkflowHostActivity::class.java).setup().get()
    private val gatewayController: ActivityController<TorvenorActivity>
    private val gateway: TorvenorActivity
    private val navHost: NavHostFragment
    private val fragment: WorkflowFragment
    private val kyc: AndroidKycListener
    /**
     * Every answer the page's file callback receives, in order. A null array is kept as null and
     * an empty array as an empty list, so listOf(emptyList()) means one answer that picked
     * nothing.
     */
    private val answers = mutableListOf<List<Uri?>?>()
    private val fileCallback = ValueCallback<Array<Uri?>?> { answers += it?.toList() }

    init {
        // the rationale flags live in Robolectric's package manager across test classes
        listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).forEach {
            shadowOf(host.packageManager).setShouldShowRequestPermissionRationale(it, false)
        }
        // Starting the session makes the host launch the gateway for a result. The gateway is
        // built from that exact intent so it sees the extras the session put on it.
        host.session.start("DID2412", "user@example.in")
        gatewayController = Robolectric.buildActivity(TorvenorActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent)
            .setup()
        gateway = gatewayController.get()
        // Read only to take the pending launch off the host's queue of started activities; the
        // value is discarded.
        shadowOf(host).nextStartedActivity
        // single() fails the setup unless the gateway holds exactly one fragment, the navigation
        // host.
        navHost = gateway.supportFragmentManager.fragments.single() as NavHostFragment
        // screens of other modules that cannot be created here are stood in for by a plain fragment
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                try { super.instantiate(classLoader, className) } catch (e: Fragment.InstantiationException) { Fragment() }
        }
        // The primary navigation fragment is the current destination, so this cast holds only
        // while the workflow screen is the start destination.
        fragment = navHost.childFragmentManager.primaryNavigationFragment as WorkflowFragment
        // binding must already exist, which setup() ensured by taking the fragment through view
        // creation. The bridge object registered under this name is what the tests call directly
        // in place of page scripts.
        kyc = shadowOf(fragment.binding!!.webView).getJavascriptInterface("androidKycListener") as AndroidKycListener
    }

    /**
     * Runs everything queued on the main looper, so posted navigation, dialogs and page calls have
     * happened before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Plays the WebView's part for a file input. The fragment routes on the accept types and the
     * capture flag, and its reply goes to fileCallback, which records it in answers.
     */
    private fun chooseFile(vararg types: String, capture: Boolean) {
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf(*types)
            override fun isCaptureEnabled() = capture
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            // Only the first accept type becomes the intent's MIME type; every call here passes a
            // single type.
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType(types.first())
        }
        val webView = fragment.binding!!.webView
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, fileCallback, params)
        idle()
    }

    /**
     * The fragment replies to the page by loading javascript: URLs, so the last loaded URL is its
     * latest reply.
     */
    private fun lastPageCall() = shadowOf(fragment.binding!!.webView).lastLoadedUrl

    /**
     * Registers a package with version 3.1 and one activity whose filter accepts ACTION_VIEW with
     * the upi scheme in the default category. Intent queries and launches for upi: URIs then
     * resolve to it.
     */
    private fun installUpiApp(packageName: String) {
        shadowOf(gateway.packageManager).installPackage(PackageInfo().apply {
            this.packageName = packageName
            versionName = "3.1"
            applicationInfo = android.content.pm.ApplicationInfo().apply { this.packageName = packageName }
        })
        val component = ComponentName(packageName, "$packageName.PayActivity")
        shadowOf(gateway.packageManager).addActivityIfNotPresent(component)
        shadowOf(gateway.packageManager).addIntentFilterForActivity(
            component, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
    }

    @Test
    fun captureRequestsOpenTheCaptureScreensAndTheCapturedFileGoesBackToThePage() {
        // Both permissions are granted first so the capture screens open without a permission
        // request.
        shadowOf(gateway.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // This camera state feeds both capture screens below. Title, selfie flag and first face
        // message go to the image screen. Method, otp, video_length, second face message and the
        // sub-action type go to the video screen.
        kyc.setCameraState(
            """{"type":"SELFIE","title":"Take a selfie","description":"Face the camera","method":"otp_text","otp":"4711",
               "video_length":12,"sub_actions":[{"type":"USER_INSTRUCTION","description":"Remove glasses"}],
               "kycMessagingConstants":{"otpText":"Read aloud","preFaceDetect":{"message1":"Hold still","message2":"Closer"}}}"""
        )
        chooseFile("image/*", capture = true)
        val navController = navHost.navController
        assertEquals(R.id.imageCaptureFragment, navController.currentDestination!!.id)
        val imageArgs = navController.currentBackStackEntry!!.arguments!!
        assertEquals("Take a selfie", imageArgs.getString("title"))
        // A SELFIE action opens the camera on side 0; the plain image upload in the next test gets
        // side 1.
        assertEquals(0, imageArgs.getInt("cameraSide"))
        assertTrue(imageArgs.getBoolean("isSelfie"))
        assertEquals("Hold still", imageArgs.getString("preFaceDetectMessageOne"))
        assertArrayEquals(arrayOf("Remove glasses"), imageArgs.getStringArray("subActionDescriptionList"))

        // the capture screen hands its file back and leaves
        val photo = Uri.parse("file:///data/selfie.jpg")
        // The result is set before the pop. After idle, the workflow screen has passed the file to
        // the page as a one-item answer.
        navHost.childFragmentManager.setFragmentResult("camera_capture", bundleOf("fileUri" to photo))
        navController.popBackStack()
        idle()
        assertEquals(listOf(listOf(photo)), answers)

        // The same camera state is still in force, so the video screen takes its arguments from it
        // without a new setCameraState call.
        chooseFile("video/*", capture = true)
        assertEquals(R.id.videoCaptureFragment, navController.currentDestination!!.id)
        val videoArgs = navController.currentBackStackEntry!!.arguments!!
        assertEquals("otp_text", videoArgs.getString("otpMode"))
        assertEquals("4711", videoArgs.getString("otpTitle"))
        assertEquals(12, videoArgs.getInt("timeLimit"))
        assertEquals("Closer", videoArgs.getString("smallInstruction"))
        assertEquals("USER_INSTRUCTION", videoArgs.getString("instructionType"))
    }

    @Test
    fun imageUploadOffersTheCameraOrTheSystemChooserWhichAnswersThePage() {
        shadowOf(gateway.application).grantPermissions(Manifest.permission.CAMERA)
        // Without the capture flag the fragment asks for the source in a dialog instead of
        // navigating at once.
        chooseFile("image/*", capture = false)
        // The negative button picks the camera.
        fragment.dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val navController = navHost.navController
        assertEquals(R.id.imageCaptureFragment, navController.currentDestination!!.id)
        assertEquals(1, navController.currentBackStackEntry!!.arguments!!.getInt("cameraSide"))
        // Leaving the camera without a result passes nothing to the page: the final check sees
        // only the answer from the cancelled chooser.
        navController.popBackStack()
        idle()

        chooseFile("image/*", capture = false)
        // The positive button picks the system chooser, which the gateway launches for a result
        // with ACTION_GET_CONTENT.
        fragment.dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val chooser = shadowOf(gateway).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
        // the WebView's own result parser needs a WebView provider, so the system chooser is left
        shadowOf(gateway).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        idle()
        // A cancelled chooser reaches the page as an empty answer, not a null one.
        assertEquals(listOf(emptyList<Uri?>()), answers)
    }

    @Test
    fun leavingTheAppWhileTheFileSourceDialogShowsAnswersThePage() {
        chooseFile("image/*", capture = false)
        // Pausing and stopping the gateway while the dialog is still open must answer the page
        // with an empty list; the dialog is never clicked.
        gatewayController.pause().stop()
        idle()
        assertEquals(listOf(emptyList<Uri?>()), answers)
    }

    @Test
    fun offlineKycRequestOpensTheOfflineScreenAndItsResultIsUploadedByThePage() {
        // Captured before the offline step so the test can show that the step's own page never
        // replaces the workflow page in the view model.
        val pageUrl = fragment.viewModel.url.get()
        // This state is what sends the following zip input to the offline screen.
        kyc.setCurrentState("""{"screen":"offline_kyc","step":"3"}""")
        chooseFile("application/zip", capture = false)
        val navController = navHost.navController
        assertEquals(R.id.offlineKycFragment, navController.currentDestination!!.id)

        // the offline step's page driver works on its own page; its download ends the step
        val step = navHost.childFragmentManager.primaryNavigationFragment!!
        val driver = step.childFragmentManager.findFragmentById(R.id.secondaryContainer) as OfflineKycWebView
        assertEquals(pageUrl, fragment.viewModel.url.get())
        val xml = "<OfflinePaperlessKyc referenceId=\"2412\"/>"
        shadowOf(driver.binding!!.webView).downloadListener.onDownloadStart(
            "data:text/plain;base64," + Base64.encodeToString(xml.toByteArray(), Base64.NO_WRAP), "", "attachment", "text/plain", 0)
        idle()
        assertEquals(R.id.workflowFragment, navController.currentDestination!!.id)
        // The single answer is one file URI, and that file holds exactly the decoded XML.
        assertEquals(xml, File(answers.single()!!.single()!!.path!!).readText())
        // Besides the file answer, the page receives a success callback through a javascript: URL.
        assertEquals("javascript:offlineKycSDKCallback('1001',\"Success\")", lastPageCall())

        // the workflow page goes on: its next file input is routed by the workflow screen again
        chooseFile("application/zip", capture = false)
        // The offline state set earlier is still in force after the finished step.
        assertEquals(R.id.offlineKycFragment, navController.currentDestination!!.id)
    }

    @Test
    fun upiAppsAreListedLaunchedAndTheirReplyReachesThePage() {
        installUpiApp("in.org.npci.upiapp")
        // getUpiApps returns a nullable JSON array string of the apps that answer the given upi:
        // URI. The one installed app is listed with its package and version name.
        val apps = JSONArray(kyc.getUpiApps("upi://pay?pa=merchant@upi&am=10")!!)
        assertEquals(1, apps.length())
        assertEquals("in.org.npci.upiapp", apps.getJSONObject(0).getString("packageName"))
        assertEquals("3.1", apps.getJSONObject(0).getString("versionName"))

        // The launch goes through the gateway for a result, so the reply below comes back through
        // receiveResult.
        kyc.launchUpiApp("in.org.npci.upiapp", "upi://mandate?pa=merchant@upi")
        idle()
        val launched = shadowOf(gateway).nextStartedActivityForResult
        // The intent is pinned to the chosen package.
        assertEquals("in.org.npci.upiapp", launched.intent.`package`)
        shadowOf(gateway).receiveResult(
            launched.intent, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=T1&responseCode=00&Status=SUCCESS&ApprovalRefNo=A1&txnRef=R1")
        )
        idle()
        assertEquals(
            "javascript:getUpiResponse({\"status\":true,\"message\":\"UPI authentication successfully\",\"statusCode\":1103})",
            lastPageCall()
        )

        kyc.launchUpiApp("in.org.npci.upiapp", "upi://mandate?pa=merchant@upi")
        idle()
        shadowOf(gateway).receiveResult(
            shadowOf(gateway).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("response", "txnId=T2&responseCode=ZD&Status=FAILURE")
        )
        idle()
        assertTrue(lastPageCall().contains("\"statusCode\":1104"))

        // This package was never installed and no reply is fed back, yet after idle alone the page
        // already has code 1101.
        kyc.launchUpiApp("com.phonepe.app", "upi://mandate?pa=merchant@upi")
        idle()
        assertTrue(lastPageCall().contains("\"statusCode\":1101"))
    }

    @Test
    fun externalLinksOpenOutsideExceptOfflineEkycPages() {
        // An offline-ekyc address stays inside: nothing is started.
        kyc.openUrl("https://offline-ekyc.example.in/start")
        idle()
        assertNull(shadowOf(gateway).nextStartedActivity)
        kyc.openUrl("https://help.example.in/faq")
        idle()
        // Any other address goes out in an ACTION_VIEW intent carrying the URL unchanged.
        val opened = shadowOf(gateway).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://help.example.in/faq", opened.dataString)
    }

    @Test
    fun locationRefusedBeforeEndsTheWorkflowWithThePermissionsResult() {
        // On the platform, a rationale flag set while the permission is not granted is the sign of
        // an earlier refusal.
        shadowOf(gateway.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true)
        // null tells a prompt that was never answered apart from one answered false.
        var granted: Boolean? = null
        val webView = fragment.binding!!.webView
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(
            "https://app.gateway.example", GeolocationPermissions.Callback { _, allow, _ -> granted = allow })
        idle()
        // The page is refused, and the gateway finishes with result code 1008, naming the refused
        // permission in the permissions extra.
        assertEquals(false, granted)
        assertTrue(gateway.isFinishing)
        assertEquals(1008, shadowOf(gateway).resultCode)
        assertArrayEquals(
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(gateway).resultIntent.getStringArrayExtra("permissions")
        )
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun grantedLocationIsCheckedAgainstTheLocationSettings() {
        shadowOf(gateway.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Shadows the class property: here it holds the allow flags given to the geolocation
        // callback, in prompt order.
        val answers = mutableListOf<Boolean>()
        val webView = fragment.binding!!.webView
        // The order matters. The first prompt meets the settings and answers true at once. The
        // second meets a resolvable failure, so the gateway launches the resolution and that
        // prompt is left waiting.
        for (resolvable in listOf(false, true)) {
            ShadowLocationServices.resolvable = resolvable
            shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(
                "https://app.gateway.example", GeolocationPermissions.Callback { _, allow, _ -> answers += allow })
            idle()
        }
        // Settings not met: the user refuses the system's turn-on dialog, which ends the workflow.
        shadowOf(gateway).callOnActivityResult(shadowOf(gateway).lastIntentSenderRequest.requestCode, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(listOf(true, false), answers)
        assertTrue(gateway.isFinishing)
        assertEquals(1009, shadowOf(gateway).resultCode)
        // failing_url carries the URL last loaded in the workflow WebView.
        assertEquals(shadowOf(webView).lastLoadedUrl, shadowOf(gateway).resultIntent.getStringExtra("failing_url"))
    }

    @Test
    @Config(shadows = [ShadowLocationServices::class], instrumentedPackages = ["com.google.android.gms.location"])
    fun locationSettingsThatCannotBeChangedRefuseThePageAndEndTheWorkflow() {
        shadowOf(gateway.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        // The shadow reads this flag inside checkLocationSettings.
        ShadowLocationServices.unresolvable = true
        var granted: Boolean? = null
        val webView = fragment.binding!!.webView
        shadowOf(webView).webChromeClient.onGeolocationPermissionsShowPrompt(
            "https://app.gateway.example", GeolocationPermissions.Callback { _, allow, _ -> granted = allow })
        // The flag is cleared before idle, yet the refusal still comes. That shows the check ran
        // during the prompt call itself, and only its answer waited for the looper.
        ShadowLocationServices.unresolvable = false
        idle()
        assertEquals(false, granted)
        // An unresolvable failure ends the workflow with the same 1009 code as a refused
        // resolution.
        assertEquals(1009, shadowOf(gateway).resultCode)
    }
}
