/*
 * Calls the JavaScript bridges the SDK registered on its WebView, as a page would, and checks what
 * reaches the host. Successes and failures arrive only after the SDK activity finishes and its
 * result is delivered, so after() advances the clock and relays the result first. Events reach the
 * host while the session is still running, so idling is enough for them. The file also checks that
 * events survive Java serialization, and checks the bridge's answers for external links and
 * installed apps.
 */
package `in`.torvenor.sdk.gateway

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import app.bridge.WebBridge
import app.bridge.WebEventBridge
import `in`.torvenor.sdk.gateway.event.model.FunnelEventPayload
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GatewayBridgeTest {

    /**
     * The SDK finishes after a delay, so the main clock is advanced first; finished must then be
     * true before deliverResult hands the result to the host.
     */
    private fun after(seconds: Long, session: Session) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        assertTrue(session.finished)
        session.deliverResult()
    }

    @Test
    fun eSignSuccessReachesHostOnSuccess() {
        val session = Session()
        // sendESignEvent returns true when it accepts the call; e-sign needs three seconds in
        // after(), while the other outcomes need one.
        assertTrue(session.js<WebBridge>("androidSdkListener").sendESignEvent("TXN42", "DOC42", "signed"))
        after(3, session)
        // single() fails when no success arrived or when more than one did, so a repeated callback
        // is caught.
        val response = session.host.successes.single()
        assertEquals("DOC42", response.docId)
        assertEquals("TXN42", response.txnId)
        assertEquals("signed", response.responseMsg)
    }

    @Test
    fun gatewaySuccessCarriesResponseCodeAndRequest() {
        val session = Session()
        session.js<WebBridge>("androidSdkListener").onGatewayEventSuccess("{\"status\":\"approved\"}")
        after(1, session)
        val response = session.host.successes.single()
        // A gateway success gets responseCode 1001. docId and signer are not in the page's JSON,
        // so they come from the session setup; the page's JSON is returned as responseMsg,
        // character for character.
        assertEquals(1001, response.responseCode)
        assertEquals("DID2412150001", response.docId)
        assertEquals("user@example.com", response.signer)
        assertEquals("{\"status\":\"approved\"}", response.responseMsg)
    }

    @Test
    fun kycAndPageFailuresReachHostOnFailureWithErrorCode() {
        val kyc = Session()
        kyc.js<WebBridge>("androidSdkListener").kycEventFailure("1005", "Face did not match", "FACE")
        after(1, kyc)
        // The page passes the code as the string "1005", and the host sees it as the Int errorCode
        // 1005.
        assertEquals(1005, kyc.host.failures.single().errorCode)
        assertEquals("Face did not match", kyc.host.failures.single().responseMsg)

        val page = Session()
        // Unlike the KYC failure, a page failure carries its own transaction and document ids, and
        // they reach the host as given.
        page.js<WebBridge>("androidSdkListener").sendFailureEvent("1012", "TXN7", "DOC7", "Session expired")
        after(1, page)
        val failure = page.host.failures.single()
        assertEquals(1012, failure.errorCode)
        assertEquals("TXN7", failure.txnId)
        assertEquals("DOC7", failure.docId)
        assertEquals("Session expired", failure.responseMsg)
    }

    @Test
    fun pageEventsReachHostOnUpdateEvent() {
        val session = Session()
        val state = "{\"event\":\"otp_failed\",\"error_code\":\"E401\",\"state_code\":\"S2\",\"payload\":{\"type\":\"otp\"}}"
        // setCurrentState returns true once it has taken the state JSON.
        assertTrue(session.js<WebBridge>("androidSdkListener").setCurrentState(state))
        session.js<WebEventBridge>("androidGatewayEventListener").sendEvent("{\"event\":\"page_loaded\",\"screen\":\"login\"}")
        // Events do not finish the session, so idle() is enough here, and after() is not used.
        idle()
        // Destructuring needs at least two events; they arrive in the order they were sent, the
        // state first and then the page event.
        val (first, second) = session.host.events
        assertEquals("otp_failed", first.event)
        // error_code maps to errorCode; keys with no typed property, such as state_code, can still
        // be read through jsonObject.
        assertEquals("E401", first.errorCode)
        assertEquals("otp", first.jsonObject.getJSONObject("payload").getString("type"))
        assertEquals("S2", first.jsonObject.getString("state_code"))
        assertEquals("login", second.screen)

        // A host may keep events in a Bundle, which serializes them.
        val copy = serialized(first)
        // The round trip must keep the nested payload object as well as the typed fields.
        assertEquals("otp", copy.jsonObject.getJSONObject("payload").getString("type"))
        assertEquals("E401", copy.errorCode)
        // A FunnelEventPayload built from JSON with nested objects must come back with its type
        // and its nested data.
        val payload = serialized(FunnelEventPayload(JSONObject("{\"type\":\"otp\",\"error\":{},\"data\":{\"tries\":{\"left\":2}}}")))
        assertEquals("otp", payload.type)
        // data is read by key; the "tries" entry prints as the text of its JSON object.
        assertEquals("{\"left\":2}", payload.data["tries"].toString())
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> serialized(value: T): T {
        // Writes the value into a byte array and reads it back: a full Java serialization round
        // trip. Any part that is not Serializable throws NotSerializableException here.
        val bytes = ByteArrayOutputStream().also { out -> ObjectOutputStream(out).use { it.writeObject(value) } }.toByteArray()
        // Unchecked cast: the object read back is taken to be the type that was written.
        return ObjectInputStream(bytes.inputStream()).readObject() as T
    }

    @Test
    fun externalLinksOpenExceptOfflineEkyc() {
        val session = Session()
        val bridge = session.js<WebBridge>("androidSdkListener")
        // A link containing "Offline-eKYC" is refused with false. It starts nothing: otherwise
        // nextStartedActivity below would return it first, and the checks on the help link would
        // fail.
        assertFalse(bridge.openExternalLink("https://x.example/Offline-eKYC/start"))
        assertTrue(bridge.openExternalLink("https://help.example/faq"))
        val opened = shadowOf(session.activity).nextStartedActivity
        // Other links are opened with ACTION_VIEW and the URL as the data.
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://help.example/faq", opened.dataString)
    }

    @Test
    fun installedUpiAppsAreListedForThePage() {
        val session = Session()
        val pm = shadowOf(session.activity.packageManager)
        for ((pkg, label) in listOf("com.bank.upi" to "Bank UPI", "com.phonepe.app" to "PhonePe")) {
            // Each app is installed with a label and a version, then given an activity that
            // handles VIEW for the upi scheme; getInstalledApps finds apps through that filter.
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                versionName = "7.1"
                longVersionCode = 71
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
            val component = ComponentName(pkg, "$pkg.PayActivity")
            pm.addActivityIfNotPresent(component)
            pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                addDataScheme("upi")
            })
        }
        // The answer is a JSON array in a string, with one object per app. The filters name only
        // the scheme, so the mandate URI's query does not affect which apps match.
        val apps = JSONArray(session.js<WebBridge>("androidSdkListener").getInstalledApps("upi://mandate?pa=x@bank"))
        // associateBy keeps the last object when a package appears twice; the key-set check then
        // proves exactly these two apps were listed.
        val byPackage = (0 until apps.length()).map { apps.getJSONObject(it) }.associateBy { it.getString("packageName") }
        assertEquals(setOf("com.bank.upi", "com.phonepe.app"), byPackage.keys)
        // appName comes from the app's label, and versionCode from longVersionCode, here 71.
        assertEquals("PhonePe", byPackage["com.phonepe.app"]!!.getString("appName"))
        assertEquals(71L, byPackage["com.bank.upi"]!!.getLong("versionCode"))
    }
}
