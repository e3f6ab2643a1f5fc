/*
 * Sends the two signing triggers a page can send; each one launches a separate signing module.
 * sign() runs that module to the end, relays its result to the SDK activity, and parses what the
 * SDK then loads into the WebView. The OTP test also starts an EspServer for the module to call,
 * and stops it in finally.
 */
package `in`.torvenor.sdk.gateway

import app.bridge.WebBridge
import com.torvenor.esignbiometric.EsignBiometricActivity
import com.torvenor.esignotp.EsignOtpActivity
import esign.EsignTestSupport
import esign.server.EspServer
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GatewayEsignTest {

    /** Runs the module the page's trigger launched and returns what the page is told. */
    private fun sign(session: Session, module: Class<*>): JSONObject {
        val started = shadowOf(session.activity).nextStartedActivityForResult
        // The trigger must have started exactly the expected module class, or the test fails here
        // before the module is run.
        assertEquals(module.name, started.intent.component!!.className)
        // EsignTestSupport builds the module from the SDK's intent, and awaitFinish waits until
        // the module has finished.
        val activity = EsignTestSupport.start(started.intent)
        EsignTestSupport.awaitFinish(activity)
        shadowOf(session.activity).receiveResult(started.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        idle()
        // The SDK answers the page by loading a javascript: URL that calls androidEsignComplete
        // with a single JSON object.
        val url = shadowOf(session.webView).lastLoadedUrl
        assertTrue(url, url.startsWith("javascript:androidEsignComplete({"))
        // Strips the call around the argument and leaves the JSON object's text; the prefix check
        // above ensures the call is there.
        return JSONObject(url.removePrefix("javascript:androidEsignComplete(").removeSuffix(")"))
    }

    @Test
    fun otpSigningTriggerSignsWithCvlAndCompletesThePage() {
        // The server is stopped in finally, so it stops even when an assertion fails.
        val esp = EspServer().register()
        try {
            val session = Session(TorvenorServiceMode.OTP)
            assertTrue(session.js<WebBridge>("androidSdkListener").sendOtpSigningTriggerEvent(
                "TXN-1", "DOC-1", EsignTestSupport.requestXml("1"), "AID-1", "sign", "", "cvl"))
            val response = sign(session, EsignOtpActivity::class.java)
            assertEquals("DOC-1", response.getString("documentId"))
            // identifier is the user set in the session's config, not a value from the trigger's
            // arguments.
            assertEquals("user@example.com", response.getString("identifier"))
            assertTrue(response.getString("msg").contains("<DocSignature id=\"1\""))
        } finally {
            esp.stop()
        }
    }

    @Test
    fun biometricSigningTriggerSignsWithNsdlAndCompletesThePage() {
        val session = Session(TorvenorServiceMode.FP)
        assertTrue(session.js<WebBridge>("androidSdkListener").sendBiometricSigningTriggerEvent(
            "TXN-1", "DOC-1", EsignTestSupport.requestXml("2"), "AID-1", "sign", "", "nsdl_v2"))
        val response = sign(session, EsignBiometricActivity::class.java)
        // The provider named in the trigger comes back in the page's answer.
        assertEquals("nsdl_v2", response.getString("provider"))
        // The module's response carries the status, a timestamp and the trigger's transaction id
        // as XML attributes.
        assertTrue(response.getString("msg").contains("status=\"1\" ts=\"2026-12-15T10:20:30\" txn=\"TXN-1\""))
    }
}
