/*
 * Runs the public offline KYC session end to end. A host activity calls init in onCreate and then
 * starts the session, the gateway activity it launches opens the module, and the results travel
 * back from module to gateway to host through receiveResult. The tests check which host callback
 * fires, that a recreated gateway does not start the module a second time, and the errors for
 * start without init and for init from an activity that lacks the listener.
 */
package `in`.torvenor.sdk.kyc.offline

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.torvenor.kyc_offline.OfflineKycActivity
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorException
import `in`.torvenor.sdk.kyc.TorvenorOkycSession
import `in`.torvenor.sdk.kyc.offline.model.OKycResponse
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A host app: it prepares the offline KYC session in onCreate and records the callbacks. */
class OkycHostActivity : ComponentActivity(), OKycResponseListener {
    /**
     * The activity passes itself to init, so it must implement OKycResponseListener. The lists
     * record every callback, so single() in the tests also proves a callback fired exactly once.
     */
    val session = TorvenorOkycSession()
    val successes = mutableListOf<OKycResponse>()
    val failures = mutableListOf<OKycResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        session.init(this, TorvenorConfig().apply { environment = TorvenorEnvironment.SANDBOX })
    }

    override fun onOKycSuccess(workflowResponse: OKycResponse) { successes += workflowResponse }
    override fun onOKycFailure(workflowResponse: OKycResponse) { failures += workflowResponse }
}

/**
 * Implements no response listener, so init from it is expected to throw.
 */
class NoListenerActivity : ComponentActivity()

@RunWith(RobolectricTestRunner::class)
class TorvenorOkycSessionTest {

    /** Starts the session and runs TorvenorActivity and the module it opens; play runs the module. */
    private fun runSession(play: OkycModule.() -> Unit): OkycHostActivity {
        // At each hop the started intent is read and its target class is checked. Later, the
        // started activity's result code and intent are fed back to the activity that started it,
        // with an idle after each so the callbacks run. The host receives its result for the same
        // intent it launched.
        val host = Robolectric.buildActivity(OkycHostActivity::class.java).setup().get()
        host.session.start()
        val launched = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(TorvenorActivity::class.java.name, launched.component!!.className)
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java, launched).setup().get()
        idle()
        val moduleIntent = shadowOf(gateway).nextStartedActivityForResult.intent
        assertEquals(OfflineKycActivity::class.java.name, moduleIntent.component!!.className)
        val module = OkycModule(moduleIntent).apply(play)
        shadowOf(gateway).receiveResult(moduleIntent, shadowOf(module.activity).resultCode, shadowOf(module.activity).resultIntent)
        idle()
        shadowOf(host).receiveResult(launched, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
        idle()
        return host
    }

    @Test
    fun downloadReachesOnOKycSuccess() {
        val xml = "<OfflinePaperlessKyc referenceId=\"4321\"/>"
        val host = runSession { runFlow("345634563452", "m7Qe2", "604118", "2468", xml) }
        val response = host.successes.single()
        // On success the response carries code 1001, the share code and a file holding the
        // downloaded text.
        assertEquals(1001, response.code)
        assertEquals("2468", response.shareCode)
        assertEquals(xml, File(response.aadhaarXML!!.path!!).readText())
        assertTrue(host.failures.isEmpty())
    }

    @Test
    fun cancelReachesOnOKycFailure() {
        val host = runSession { cancelByBack() }
        val response = host.failures.single()
        // A back-cancel in the module must surface as exactly one failure, with -1000 in both code
        // and errorCode.
        assertEquals(-1000, response.code)
        assertEquals(-1000, response.errorCode)
        assertEquals("User cancelled", response.message)
    }

    @Test
    fun aRecreatedGatewayDoesNotOpenTheModuleAgain() {
        val host = Robolectric.buildActivity(OkycHostActivity::class.java).setup().get()
        host.session.start()
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java, shadowOf(host).nextStartedActivityForResult.intent).setup()
        idle()
        assertEquals(OfflineKycActivity::class.java.name, shadowOf(gateway.get()).nextStartedActivityForResult.intent.component!!.className)
        // recreate rebuilds the gateway from saved state. Because the earlier read removed the
        // first started intent, the null below shows that the new instance started nothing.
        gateway.recreate()
        idle()
        assertEquals(null, shadowOf(gateway.get()).nextStartedActivityForResult)
    }

    @Test
    fun startNeedsInitAndInitNeedsAListener() {
        // A fresh session is used for each case. The activity is only created, since init is
        // expected to throw before anything else is needed.
        val noInit = assertThrows(TorvenorException::class.java) { TorvenorOkycSession().start() }
        assertEquals(TorvenorErrorCode.INIT_NOT_CALLED, noInit.errorCode)
        val activity = Robolectric.buildActivity(NoListenerActivity::class.java).create().get()
        val noListener = assertThrows(TorvenorException::class.java) { TorvenorOkycSession().init(activity, TorvenorConfig()) }
        assertEquals(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER, noListener.errorCode)
    }
}
