/*
 * Runs ESignActivity end to end against EspServer and checks how failures return as error XML. It
 * also checks the cookie store's rules, that the progress dialog is released, and the running
 * flow's instance. sign runs the launch intent to its finish through EsignTestSupport, and
 * errorXml then requires the ERROR flag and returns the ESIGN_ERROR_XML text. Tests that register
 * a server stop it in finally.
 */
package esign.net

import android.app.Activity
import android.content.Intent
import com.torletec.dbsekycapi.ESignActivity
import esign.ApiParams
import esign.EsignTestSupport
import esign.dependency.EsignDependencyCheck
import esign.server.EspServer
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EsignRoundTripTest {

    private fun sign(xml: String?): Intent {
        val intent = Intent(RuntimeEnvironment.getApplication(), ESignActivity::class.java)
        // A null xml puts no API_PARAMS extra, which is reported as E014 below.
        if (xml != null) {
            intent.putExtra("API_PARAMS", ApiParams().apply { this.xml = xml; environment = "PROD" })
        }
        val activity = EsignTestSupport.start(intent)
        EsignTestSupport.awaitFinish(activity)
        // Failures also end with RESULT_OK and are told apart by their extras.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    private fun errorXml(result: Intent): String {
        assertTrue(result.getBooleanExtra("ERROR", false))
        return result.getStringExtra("ESIGN_ERROR_XML")!!
    }

    @Test
    fun espRefusalsServerErrorsAndMissingRequestBecomeErrorXml() {
        val esp = EspServer().register()
        try {
            // A request with empty Docs is refused, and the error XML carries its txn T-2 and
            // errCode ESP-103.
            val refused = errorXml(sign("<Esign ver=\"2.1\" txn=\"T-2\" AuthMode=\"1\"><Docs/></Esign>"))
            assertTrue(refused, refused.contains("txn=\"T-2\"") && refused.contains("errCode=\"ESP-103\""))
            // A root element other than Esign gives errCode Error with the server's message.
            val serverError = errorXml(sign("<Sign txn=\"T-3\" AuthMode=\"1\"/>"))
            assertTrue(serverError, serverError.contains("errCode=\"Error\" errMsg=\"Not an eSign request\""))
            assertTrue(errorXml(sign(null)).contains("errCode=\"E014\""))
        } finally {
            esp.stop()
        }
    }

    @Test
    fun unreachableEspIsReportedAsRequestFailure() {
        val esp = EspServer().register()
        // The property is read while the server runs and set back after stop(), so the flow
        // targets an address where nothing listens; finally clears it.
        val base = System.getProperty("torvenor.server.esign.provider.example")
        esp.stop()
        System.setProperty("torvenor.server.esign.provider.example", base)
        try {
            val error = errorXml(sign(EsignTestSupport.requestXml("1", "T-4")))
            assertTrue(error, error.contains("errCode=\"Error\" errMsg=\"Unable to reach the eSign service\""))
        } finally {
            System.clearProperty("torvenor.server.esign.provider.example")
        }
    }

    @Test
    fun espClassesArePresent() {
        assertFalse(EsignDependencyCheck.isEsignDependencyMissing())
    }

    @Test
    fun cookieStoreAddsSkipModalOnceAndDropsExpiredCookies() {
        val url = "https://esign.provider.example/SimpleKycDemoServerV25/".toHttpUrl()
        val store = EsignCookieStore()
        val session = Cookie.Builder().domain("esign.provider.example").path("/SimpleKycDemoServerV25")
            .name("JSESSIONID").value("S1").build()
        store.saveFromResponse(url, listOf(session))
        // This cookie expires 50 ms after saving, and the 100 ms sleep lets it lapse before
        // loading.
        store.saveFromResponse(url, listOf(Cookie.Builder().domain("esign.provider.example").name("old").value("x")
            .expiresAt(System.currentTimeMillis() + 50).build()))
        Thread.sleep(100)
        val sent = store.loadForRequest(url).associateBy { it.name }
        // Only the session cookie is kept, and the store adds skipModal, valued true, on the
        // session cookie's path.
        assertEquals(setOf("JSESSIONID", "skipModal"), sent.keys)
        assertEquals("/SimpleKycDemoServerV25", sent.getValue("skipModal").path)
        assertEquals("true", sent.getValue("skipModal").value)
    }

    @Test
    fun cookieStoreSendsCookiesOnlyToTheirHost() {
        val store = EsignCookieStore()
        store.saveFromResponse("https://esign.provider.example/".toHttpUrl(),
            listOf(Cookie.Builder().domain("esign.provider.example").name("JSESSIONID").value("S1").build()))
        // A cookie saved for one host is not sent to another.
        assertEquals(listOf<Cookie>(), store.loadForRequest("https://other.example/".toHttpUrl()))
    }

    @Test
    fun signingLeavesNoProgressDialogHeld() {
        val esp = EspServer().register()
        try {
            sign(EsignTestSupport.requestXml("1", "T-5"))
            assertNull(EsignProgressDialogManager.getInstance().progressDialog)
        } finally {
            esp.stop()
        }
    }

    @Test
    fun getInstanceIsTheRunningFlowActivity() {
        val activity = EsignTestSupport.start(Intent(RuntimeEnvironment.getApplication(), ESignActivity::class.java)
            .putExtra("API_PARAMS", ApiParams().apply { xml = EsignTestSupport.requestXml("2"); environment = "PROD" }))
        // The activity is started but not run to its end, so getInstance is checked while the flow
        // is still live.
        assertSame(activity, EsignFlowActivity.getInstance())
    }
}
