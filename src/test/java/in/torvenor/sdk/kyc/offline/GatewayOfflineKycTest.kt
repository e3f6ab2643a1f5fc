/*
 * Exercises the offline KYC module reached through the gateway in two ways. In the first, the web
 * page's bridge call and file chooser open the module. In the second, OKYC service mode has the
 * gateway activity start the module itself. Either way the module's result intent is handed back
 * to the starting activity with receiveResult, and the assertions read what reached the page or
 * the host listener.
 */
package `in`.torvenor.sdk.kyc.offline

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.appcompat.app.AlertDialog
import app.bridge.WebBridge
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.gateway.Session
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GatewayOfflineKycTest {

    /**
     * The chooser parameters a page would pass: open mode, any type and no capture, with a plain
     * GET_CONTENT intent from createIntent.
     */
    private val params = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("*/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
    }

    /**
     * triggerOkycFlow is called before the chooser opens, and the chooser dialog's negative button
     * is then expected to start the module activity, not a file picker.
     */
    @Test
    fun startOfflineReturnsTheFileAndShareCodeToThePage() {
        val session = Session()
        session.js<WebBridge>("androidSdkListener").triggerOkycFlow()
        var received: Array<Uri?>? = null
        session.fragment.onShowFileChooser(ValueCallback { received = it }, params)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        val moduleIntent = shadowOf(session.activity).nextStartedActivityForResult.intent
        assertEquals(OfflineKycActivity::class.java.name, moduleIntent.component!!.className)

        val xml = "<OfflinePaperlessKyc referenceId=\"7788\"/>"
        val module = OkycModule(moduleIntent).apply { runFlow("456745674563", "k2Pz9", "731550", "9081", xml) }
        // The module's result goes back to the activity that started it. That activity is expected
        // to hand the downloaded file to the chooser callback and to call the page's callback with
        // 1001, Success and the share code.
        shadowOf(session.activity).receiveResult(moduleIntent, shadowOf(module.activity).resultCode, shadowOf(module.activity).resultIntent)
        idle()

        assertEquals(Activity.RESULT_OK, shadowOf(module.activity).resultCode)
        assertEquals(xml, File(received!!.single()!!.path!!).readText())
        assertEquals("offlineKycSDKCallback(\"1001\",\"Success\", \"9081\")", shadowOf(session.webView).lastEvaluatedJavascript)
    }

    /** OKYC mode: TorvenorActivity runs the module alone and hands its result to the host. */
    private fun okycSession(play: OkycModule.() -> Unit): Session {
        val session = Session(TorvenorServiceMode.OKYC)
        val moduleIntent = shadowOf(session.activity).nextStartedActivityForResult.intent
        val module = OkycModule(moduleIntent).apply(play)
        shadowOf(session.activity).receiveResult(moduleIntent, shadowOf(module.activity).resultCode, shadowOf(module.activity).resultIntent)
        session.deliverResult()
        return session
    }

    @Test
    fun okycModeReportsTheDownloadToOnSuccessAndACancelToOnFailure() {
        val xml = "<OfflinePaperlessKyc referenceId=\"5566\"/>"
        val done = okycSession { runFlow("567856785674", "Qw8rT", "220417", "3579", xml) }.host
        val response = done.successes.single()
        assertEquals(1001, response.responseCode)
        assertEquals("3579", response.shareCode)
        assertEquals(xml, File(response.aadhaarXml!!.path!!).readText())
        assertTrue(done.failures.isEmpty())

        val cancelled = okycSession { cancelByBack() }.host
        assertEquals(-1000, cancelled.failures.single().responseCode)
        assertTrue(cancelled.successes.isEmpty())
    }
}
