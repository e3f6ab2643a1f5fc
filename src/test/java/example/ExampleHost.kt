/*
 * Runs a host activity under Robolectric that starts an SDK session from system properties, then
 * plays the SDK side by hand. It builds the SDK activity from the intent the host started and
 * finds the WebView fragment. It drives the page's JavaScript bridges one step at a time, then
 * hands the SDK's result back to the host. The host's callbacks print each outcome, so the output
 * follows the order of the steps in -Dpage. Each step is followed by three seconds of main-looper
 * time, so posted work and delayed finishes run before the next step.
 */
package example

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.bridge.WebBridge
import app.bridge.WebEventBridge
import `in`.torvenor.sdk.gateway.Torvenor
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorEnvironment
import `in`.torvenor.sdk.gateway.enums.TorvenorServiceMode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.interfaces.TorvenorSuccessFailureInterface
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse
import `in`.torvenor.sdk.gateway.ui.WebviewFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The README's start command: a host app under Robolectric that starts the SDK with a config from
 * the command line and prints what the SDK shows and each callback it receives.
 *
 *   mvn -o -q test -Dtest=example.ExampleHost -Dmode=KYC -Denv=SANDBOX -DrequestId=DID123 \
 *       -Didentifier=user@example.com -Dpage=event,success
 *
 * The gateway web page cannot run here; -Dpage lists what the page does, in order, through the JS
 * bridges the SDK registered: event, success, esign, failure, cancel, close.
 */
class ExampleHostActivity : AppCompatActivity(), TorvenorSuccessFailureInterface {
    private val torvenor = Torvenor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is passed in both roles it fills: as the Android context, and as the
        // TorvenorSuccessFailureInterface whose three overrides below print every outcome.
        torvenor.initSession(this, this)
        val config = TorvenorConfig().apply {
            // valueOf throws IllegalArgumentException for a name that is not in the enum, so a
            // mistyped -Dmode or -Denv fails in onCreate before any session starts.
            serviceMode = TorvenorServiceMode.valueOf(System.getProperty("mode", "KYC"))
            environment = TorvenorEnvironment.valueOf(System.getProperty("env", "SANDBOX"))
            // The default applies only when the property is unset; an empty -DrequestId= gives an
            // empty string, not the default.
            requestId = System.getProperty("requestId", "DID0000000001")
            userIdentifier = System.getProperty("identifier", "user@example.com")
            // A platform drawable id, so the close button needs no resource from this app.
            closeButton = android.R.drawable.ic_menu_close_clear_cancel
        }
        // Printed before startSession, so the config line comes before any SDK output.
        println("host: startSession ${config.serviceMode} ${config.environment} ${config.requestId} ${config.userIdentifier}")
        torvenor.startSession(config, this)
    }

    override fun onSuccess(response: TorvenorSdkResponse) = println("host: onSuccess $response")
    override fun onFailure(response: TorvenorSdkResponse) = println("host: onFailure $response")
    /**
     * Only the event's jsonObject is printed, so typed fields show only as far as they are in that
     * JSON.
     */
    override fun onUpdateEvent(event: GatewayEvent) = println("host: onUpdateEvent ${event.jsonObject}")
}

@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    /**
     * idleFor moves the paused main looper's clock forward and runs every task that falls due; the
     * default of 0 runs only what is due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun run() {
        // setup() takes the host through create, start and resume, so startSession in onCreate has
        // already run.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        // Robolectric records started activities instead of launching them, and this call takes
        // that intent off the queue; if startSession started nothing, the run ends without output.
        val started = shadowOf(host).nextStartedActivityForResult ?: return
        println("sdk: starts ${started.intent.component?.className}")
        // Building the SDK activity from the very intent the host started gives it the extras the
        // host put there.
        val sdk = Robolectric.buildActivity(TorvenorActivity::class.java, started.intent).setup().get()
        // Runs the work that setup posted before looking for a module launch.
        idle()
        // Any further activity the SDK started, other than another TorvenorActivity, is printed as
        // a module launch; nextStartedActivity also removes it from the queue.
        shadowOf(sdk).nextStartedActivity?.takeIf { it.component?.className != TorvenorActivity::class.java.name }
            ?.let { println("sdk: launches module ${it.component?.className}") }
        // Only a WebviewFragment leads to the page steps; with another first fragment, or none,
        // the run goes straight to the finish check.
        val fragment = sdk.supportFragmentManager.fragments.firstOrNull() as? WebviewFragment
        if (fragment != null) {
            // binding!! throws if the fragment has no view binding, which stops the run here.
            val webView: WebView = fragment.binding!!.webView
            val toolbar = sdk.findViewById<View>(com.torvenor.sdk.R.id.toolbar)
            println("sdk: toolbar ${if (toolbar?.visibility == View.VISIBLE) "shown" else "hidden"}, loading \"${fragment.binding!!.loadingMessage.text}\"")
            // lastLoadedUrl is the URL the shadow recorded from loadUrl; no page is fetched.
            println("sdk: WebView loads ${shadowOf(webView).lastLoadedUrl}")
            // A name the SDK never registered gives null, and the non-null cast then throws, so a
            // renamed bridge fails the run here.
            val bridge = shadowOf(webView).getJavascriptInterface("androidSdkListener") as WebBridge
            val events = shadowOf(webView).getJavascriptInterface("androidGatewayEventListener") as WebEventBridge
            // Steps run in the given order. Names are not trimmed, so "event, success" yields "
            // success", which matches no branch and is only printed.
            for (step in System.getProperty("page", "event,success").split(',')) {
                println("page: $step")
                when (step) {
                    "event" -> events.sendEvent("{\"event\":\"page_loaded\",\"screen\":\"login\"}")
                    "success" -> bridge.onGatewayEventSuccess("{\"status\":\"approved\"}")
                    "esign" -> bridge.sendESignEvent("TXN0001", "DOC0001", "Document signed")
                    "failure" -> bridge.kycEventFailure("1005", "Face did not match", "FACE")
                    "close" -> sdk.findViewById<View>(com.torvenor.sdk.R.id.close_button)?.performClick()
                    "cancel" -> {
                        // Back goes through the dispatcher, so the SDK's own back callback handles
                        // it and shows its confirmation dialog.
                        sdk.onBackPressedDispatcher.onBackPressed()
                        // getLatestDialog returns the newest dialog shown; the cast fails if back
                        // showed no AlertDialog.
                        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                        println("sdk: dialog \"${dialog.findViewById<android.widget.TextView>(android.R.id.message)?.text}\"")
                        // The negative button is the one GatewayCloseTest expects to end the
                        // session with "User cancelled".
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
                    }
                }
                // Three seconds covers the delayed finishes; GatewayBridgeTest needs the full
                // three for e-sign and one for the other outcomes.
                idle(3)
            }
        }
        // Only a finishing SDK activity has its result relayed; if the session is still open,
        // nothing more is printed.
        if (sdk.isFinishing) {
            println("sdk: finished with result code ${shadowOf(sdk).resultCode}")
            // receiveResult calls the host's onActivityResult with the request code recorded for
            // started.intent, and that is how the host callbacks fire.
            shadowOf(host).receiveResult(started.intent, shadowOf(sdk).resultCode, shadowOf(sdk).resultIntent)
            // Runs whatever the host posted while it handled the result, so its lines print before
            // the test ends.
            idle()
        }
    }
}
