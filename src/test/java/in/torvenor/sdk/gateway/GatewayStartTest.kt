/*
 * Tests of how a session starts. Starting without init must fail through the host callback and
 * launch nothing. In web mode, the launch intent and gateway URL must carry every config value.
 * The URL test splits the query by hand and URL-decodes only values that held reserved characters,
 * so it also checks that those values were escaped. The last test checks that JavaScript bridges
 * exist at the moment loading begins.
 */
package `in`.torvenor.sdk.gateway

import android.view.View
import android.webkit.WebView
import app.webview.WebViewHelper
import `in`.torvenor.sdk.gateway.model.JSInterface
import org.robolectric.RuntimeEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class GatewayStartTest {

    @Test
    fun startWithoutInitFails() {
        val host = Robolectric.buildActivity(GatewayHostActivity::class.java).setup().get()
        // A new instance, not host.torvenor, so init never ran on it.
        Torvenor().startSession(config(), host)
        // single() also proves that exactly one failure was delivered.
        assertEquals(1002, host.failures.single().errorCode)
        assertEquals("Init not called yet.", host.failures.single().responseMsg)
        assertEquals(null, shadowOf(host).nextStartedActivity)
    }

    @Test
    fun webFlowLoadsGatewayUrlFromConfig() {
        // The logo holds ?, & and =, and the note holds = and #; any of these would break the
        // query if left unescaped.
        val session = Session(cfg = config(TorvenorServiceMode.IRIS).apply {
            logo = "https://cdn.example/logo.png?v=1&s=2"
            additionalData = hashMapOf("dg_note" to "a=b#c")
        })
        assertEquals(TorvenorActivity::class.java.name, session.launched.component!!.className)
        // The whole config travels serialized under the "config" extra, with the same version
        // stamp the URL carries.
        assertEquals("5.0.9", (session.launched.getSerializableExtra("config") as TorvenorConfig).aarVersion)
        assertEquals(View.VISIBLE, session.activity.findViewById<View>(com.torvenor.sdk.R.id.toolbar)!!.visibility)
        assertTrue(session.fragment is WebviewFragment)

        val url = shadowOf(session.webView).lastLoadedUrl
        // The txn id is created at run time, so it is read back from the view model rather than
        // fixed in the test.
        val txnId = session.activity.viewModel.txnId
        assertTrue(url, url.startsWith("https://ext.gateway.example/#/gateway/login/DID2412150001/$txnId/user@example.com?"))
        // The split works only if values hold no raw & or =; an unescaped logo would split into
        // extra keys and fail the decode check.
        val query = url.substringAfter('?').split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        assertEquals("GWT0001", query["token_id"])
        assertEquals("https://cdn.example/logo.png?v=1&s=2", URLDecoder.decode(query["logo"], "UTF-8"))
        // The config key was dg_note, but the URL key is note.
        assertEquals("a=b#c", URLDecoder.decode(query["note"], "UTF-8"))
        assertEquals("biometric", query["method"])
        // IRIS mode maps to method biometric with bioMode iris.
        assertEquals("iris", query["bioMode"])
        assertEquals("5.0.9", query["android_sdk_version"])
        assertEquals("true", query["link_approach"])
        assertTrue(query["package"]!!.contains("com.torvenor.sdk"))
        val modules = JSONObject(URLDecoder.decode(query["afl"], "UTF-8"))
        assertEquals("4.0.9", modules.getString("KYC_OFFLINE"))
        assertEquals("5.0.9", modules.getString("KYC_ML"))
        // The keys must equal the registry's module type names exactly, with none added and none
        // missing.
        assertEquals(AvailableFeatureRegistrationInterfaces.allFeaturesInterfacesList.map { it.getModuleType().name }.toSet(),
            modules.keys().asSequence().toSet())
    }

    @Test
    fun bridgesAreAddedBeforeThePageLoads() {
        var seen: Any? = null
        val webView = object : WebView(RuntimeEnvironment.getApplication()) {
            override fun loadUrl(url: String) {
                // Reading the interface inside loadUrl proves it was registered before loading
                // started.
                seen = shadowOf(this).getJavascriptInterface("bridge")
                super.loadUrl(url)
            }
        }
        // JSInterface pairs a bridge name with the object to expose; here that object is the
        // string "page".
        WebViewHelper.setupWebView(webView, "https://ext.gateway.example/", listOf(JSInterface("bridge", "page")))
        assertEquals("page", seen)
    }
}
