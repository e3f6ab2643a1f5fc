/*
 * Shared fixtures for the gateway tests. GatewayHostActivity calls initSession in onCreate and
 * appends every success, failure and event callback to its lists. config gives fixed sandbox
 * values, so URL checks can match them exactly. Session starts a session from a real host and
 * captures the intent it launched, then runs TorvenorActivity on that intent under Robolectric.
 * Robolectric does not run posted work by itself, so idle() drains the main looper after setup and
 * around deliverResult; deliverResult passes the activity's result back so the host's callbacks
 * fire.
 */
package `in`.torvenor.sdk.gateway

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import androidx.activity.ComponentActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** A host app as the SDK sees one: it prepares the session in onCreate and records callbacks. */
class GatewayHostActivity : ComponentActivity(), TorvenorSuccessFailureInterface {
    /**
     * Each host owns its own instance, so initSession in onCreate has always run before Session
     * calls startSession on it.
     */
    val torvenor = Torvenor()
    /**
     * The lists keep arrival order, which lets a test check both count and content with single().
     */
    val successes = mutableListOf<TorvenorSdkResponse>()
    val failures = mutableListOf<TorvenorSdkResponse>()
    val events = mutableListOf<GatewayEvent>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host passes itself for both arguments, so it is also the listener that gets the
        // callbacks.
        torvenor.initSession(this, this)
    }

    override fun onSuccess(response: TorvenorSdkResponse) { successes += response }
    override fun onFailure(response: TorvenorSdkResponse) { failures += response }
    override fun onUpdateEvent(event: GatewayEvent) { events += event }
}

fun config(mode: TorvenorServiceMode = TorvenorServiceMode.KYC) = TorvenorConfig().apply {
    serviceMode = mode
    environment = TorvenorEnvironment.SANDBOX
    requestId = "DID2412150001"
    userIdentifier = "user@example.com"
    gToken = "GWT0001"
    // Platform drawables resolve without any app resources in the test build.
    closeButton = android.R.drawable.ic_menu_close_clear_cancel
    faqButton = android.R.drawable.ic_menu_help
}

/**
 * Runs only tasks that are due now; delayed tasks need the looper clock advanced.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts a session from a host and runs the TorvenorActivity it launched. */
class Session(mode: TorvenorServiceMode = TorvenorServiceMode.KYC, cfg: TorvenorConfig = config(mode)) {
    // setup() takes the host through create, start and resume.
    val host: GatewayHostActivity = Robolectric.buildActivity(GatewayHostActivity::class.java).setup().get()
    val launched: Intent
    val controller: ActivityController<TorvenorActivity>
    val activity: TorvenorActivity get() = controller.get()

    init {
        host.torvenor.startSession(cfg, host)
        // This consumes the recorded intent. If startSession launched nothing, the call returns
        // null and this line throws.
        launched = shadowOf(host).nextStartedActivityForResult.intent
        // The captured intent is reused, so its extras reach TorvenorActivity as the system would
        // deliver them.
        controller = Robolectric.buildActivity(TorvenorActivity::class.java, launched).setup()
        idle()
    }

    val fragment: WebviewFragment
        get() = activity.supportFragmentManager.findFragmentById(com.torvenor.sdk.R.id.fragment_container) as WebviewFragment
    val webView: WebView get() = fragment.binding!!.webView

    // The cast is erased, so a wrong T fails at the caller's use site, not here.
    fun <T> js(name: String): T {
        @Suppress("UNCHECKED_CAST")
        return shadowOf(webView).getJavascriptInterface(name) as T
    }

    /** Hands the result TorvenorActivity set back to the host, as the system does when it finishes. */
    fun deliverResult() {
        idle()
        val shadow = shadowOf(activity)
        // Passing the original intent matches the pending request, so the host's result handling
        // runs.
        shadowOf(host).receiveResult(launched, shadow.resultCode, shadow.resultIntent)
        idle()
    }

    val finished: Boolean get() = activity.isFinishing
}

const val RESULT_OK = Activity.RESULT_OK
