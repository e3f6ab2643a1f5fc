/*
 * Tests of TorvenorWorkflowSession from the host's side. A host activity or fragment implements
 * WorkflowResponseListener, calls init in onCreate and then start. The test runs the launched
 * TorvenorActivity under Robolectric and drives the page's JavaScript bridges directly. It then
 * passes the finished activity's result back with receiveResult, which makes the session call the
 * host's listener. The host records callbacks as short strings in arrival order, so a test can
 * compare the whole sequence. Further tests cover a fragment host and the exceptions for a host
 * without a listener or a start before init.
 */
package `in`.torvenor.sdk.kyc

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject
import `in`.torvenor.sdk.gateway.TorvenorActivity
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.AdditionalFunctionalInterfaces
import `in`.torvenor.sdk.gateway.model.TorvenorConfig
import `in`.torvenor.sdk.gateway.model.TorvenorException
import `in`.torvenor.sdk.kyc.workflow.WorkflowResponseListener
import `in`.torvenor.sdk.kyc.workflow.interfaces.AndroidKycListener
import `in`.torvenor.sdk.kyc.workflow.model.WorkflowResponse
import `in`.torvenor.sdk.kyc.workflow.ui.WorkflowFragment
import navigation.NavigationGraph
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A host app's screen: starts the workflow and records what the SDK hands back. */
class WorkflowHostActivity : ComponentActivity(), WorkflowResponseListener,
    AdditionalFunctionalInterfaces<NativeCameraTorvenorStateObject> {
    val session = TorvenorWorkflowSession()
    /**
     * Each entry names the callback kind and, where there is one, the screen, for example "faq
     * pan_upload".
     */
    val received = mutableListOf<String>()
    var response: WorkflowResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The host also passes itself as the interface that gets toolbar FAQ and close clicks. The
        // faqButton drawable is the one the toolbar test clicks.
        session.init(this, TorvenorConfig().apply { faqButton = android.R.drawable.ic_menu_help }, this)
    }

    override fun onWorkflowSuccess(workflowResponse: WorkflowResponse) { received += "success"; response = workflowResponse }
    override fun onWorkflowFailure(workflowResponse: WorkflowResponse) { received += "failure"; response = workflowResponse }
    override fun onGatewayEvent(gatewayEvent: GatewayEvent) { received += "event ${gatewayEvent.screen}" }
    /**
     * With no state, the entry reads "faq null".
     */
    override fun onFaqClick(state: NativeCameraTorvenorStateObject?) { received += "faq ${state?.screen}" }
    override fun onCloseClick(state: NativeCameraTorvenorStateObject?) { received += "close ${state?.screen}" }
}

/** A host app's fragment that starts the workflow. */
class WorkflowHostFragment : Fragment(), WorkflowResponseListener {
    val session = TorvenorWorkflowSession()
    var response: WorkflowResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the fragment and a config are passed; the listener comes from the fragment
        // implementing WorkflowResponseListener.
        session.init(this, TorvenorConfig())
    }

    override fun onWorkflowSuccess(workflowResponse: WorkflowResponse) { response = workflowResponse }
    override fun onWorkflowFailure(workflowResponse: WorkflowResponse) {}
    override fun onGatewayEvent(gatewayEvent: GatewayEvent) {}
}

/** A host screen that forgot to implement WorkflowResponseListener. */
class PlainHostActivity : ComponentActivity()

@RunWith(RobolectricTestRunner::class)
class TorvenorWorkflowSessionTest {

    /**
     * JUnit makes a new test instance per method, so each test gets a fresh host whose onCreate
     * has already called init.
     */
    private val host = Robolectric.buildActivity(WorkflowHostActivity::class.java).setup().get()

    /** Starts the session and runs the TorvenorActivity it asked for, as Android would. */
    private fun startWorkflow(): Pair<Intent, TorvenorActivity> {
        // The third argument is a token; the fragment test shows it can be left out.
        host.session.start("DID2412", "user@example.in", "GWT1")
        val started = shadowOf(host).nextStartedActivityForResult.intent
        // The activity is built from the captured intent, so it sees the same extras the session
        // put there.
        val gateway = Robolectric.buildActivity(TorvenorActivity::class.java, started).setup().get()
        return started to gateway
    }

    private fun workflowFragment(gateway: TorvenorActivity): WorkflowFragment {
        // single() also asserts that the nav host is the only top-level fragment.
        val navHost = gateway.supportFragmentManager.fragments.single() as NavHostFragment
        // The current destination must be a WorkflowFragment, or the cast fails.
        return navHost.childFragmentManager.primaryNavigationFragment as WorkflowFragment
    }

    private fun page(fragment: WorkflowFragment, name: String): Any =
        shadowOf(fragment.binding!!.webView).getJavascriptInterface(name)

    private fun returnResult(started: Intent, gateway: TorvenorActivity) {
        // Posted work runs first, so a finish() queued by a bridge call has taken effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gateway.isFinishing)
        shadowOf(host).receiveResult(started, shadowOf(gateway).resultCode, shadowOf(gateway).resultIntent)
    }

    @Test
    fun workflowOpensOnTheGatewayPageAndItsSuccessReachesTheHost() {
        val (started, gateway) = startWorkflow()
        // The default 0 would mean the extra was missing.
        assertEquals(NavigationGraph.DEFAULT, started.getIntExtra("navigation_graph", 0))
        val fragment = workflowFragment(gateway)
        assertTrue(shadowOf(fragment.binding!!.webView).lastLoadedUrl.contains("/DID2412/"))

        val kyc = page(fragment, "androidKycListener") as AndroidKycListener
        // The state stored here is what the success response reports: screen selfie and step "2"
        // as a string.
        kyc.setCurrentState("""{"screen":"selfie","step":"2"}""")
        kyc.onWorkflowSuccess()
        returnResult(started, gateway)

        assertEquals(listOf("success"), host.received)
        val response = host.response!!
        assertEquals(1001, response.code)
        assertEquals("Success", response.message)
        assertEquals("selfie", response.screen)
        assertEquals("2", response.step)
        assertEquals("DID2412", response.documentId)
    }

    @Test
    fun aWorkflowClosedWithAnErrorCodeIsAFailure() {
        val (started, gateway) = startWorkflow()
        val kyc = page(workflowFragment(gateway), "androidKycListener") as AndroidKycListener
        // Code -1 must not close the workflow; the check comes after idle, so a posted finish
        // would already have run.
        kyc.onWorkflowClosed(-1, "{}")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!gateway.isFinishing)
        // Code 3 ends the workflow as a failure; code and errorCode are both 1002, not the 3
        // passed in.
        kyc.onWorkflowClosed(3, "{}")
        returnResult(started, gateway)
        assertEquals(listOf("failure"), host.received)
        assertEquals(1002, host.response!!.code)
        assertEquals(1002, host.response!!.errorCode)
        assertEquals("Failure", host.response!!.message)
    }

    @Test
    fun aCancelledWorkflowReachesTheHostWithItsFailingUrl() {
        val (started, gateway) = startWorkflow()
        // Back opens a confirmation dialog, and its negative button is the one that ends the
        // workflow here.
        gateway.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        returnResult(started, gateway)
        assertEquals(listOf("failure"), host.received)
        // A cancel reports -1000 with a failingUrl whose path still holds the document id.
        assertEquals(-1000, host.response!!.errorCode)
        assertTrue(host.response!!.failingUrl!!.contains("/DID2412/"))
    }

    @Test
    fun gatewayEventsAndToolbarClicksReachTheHost() {
        val (_, gateway) = startWorkflow()
        val fragment = workflowFragment(gateway)
        (page(fragment, "androidKycListener") as AndroidKycListener).setCurrentState("""{"screen":"pan_upload"}""")
        val events = page(fragment, "androidGatewayEventListener") as app.bridge.WebEventBridge
        events.sendEvent("""{"event":"screen_viewed","screen":"pan_upload"}""")
        // Idling after each action lets any posted delivery run before the order is checked.
        shadowOf(Looper.getMainLooper()).idle()
        gateway.faqButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The exact list proves the order and that nothing else reached the host.
        assertEquals(listOf("event pan_upload", "faq pan_upload"), host.received)
    }

    @Test
    fun aFragmentHostStartsTheWorkflowAndGetsItsResult() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val hostFragment = WorkflowHostFragment()
        // commitNow runs the fragment's onCreate, and so init, before start is called.
        activity.supportFragmentManager.beginTransaction().add(hostFragment, "host").commitNow()
        hostFragment.session.start("DID77", "user@example.in")
        // The fragment asked for the activity, but Robolectric records the request on its host
        // activity.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(TorvenorActivity::class.java.name, started.component!!.className)
        assertEquals("DID77", started.getStringExtra("document_id"))
        // The result is delivered directly without running TorvenorActivity; the session turns
        // code 1001 into a response with message "KYC Success" and screen starting_torvenor.
        shadowOf(activity).receiveResult(started, 1001, Intent().putExtra("document_id", "DID77"))
        assertEquals("KYC Success", hostFragment.response!!.message)
        assertEquals("starting_torvenor", hostFragment.response!!.screen)
        assertEquals(1001, hostFragment.response!!.errorCode)
    }

    @Test
    fun sessionRefusesAHostWithoutListenerAndAStartBeforeInit() {
        // create() is enough, because init runs no later than onCreate.
        val plain = Robolectric.buildActivity(PlainHostActivity::class.java).create().get()
        try {
            // init rejects a host that does not implement WorkflowResponseListener by throwing,
            // not through a callback.
            TorvenorWorkflowSession().init(plain, TorvenorConfig())
            fail()
        } catch (e: TorvenorException) {
            assertEquals(TorvenorErrorCode.UNIMPLEMENTED_RESPONSE_LISTENER, e.errorCode)
        }
        try {
            // start on a session that never had init throws INIT_NOT_CALLED.
            TorvenorWorkflowSession().start("DID1", "user@example.in")
            fail()
        } catch (e: TorvenorException) {
            assertEquals(TorvenorErrorCode.INIT_NOT_CALLED, e.errorCode)
        }
    }
}
