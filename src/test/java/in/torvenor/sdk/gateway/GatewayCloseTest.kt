/*
 * Covers the ways a session ends without the page reaching a result: the toolbar close button,
 * back followed by confirmation, an uncaught crash, and a launch intent with no config. Toolbar
 * taps are also sent as broadcasts, and toolbarClicks reads them back from the application.
 */
package `in`.torvenor.sdk.gateway

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GatewayCloseTest {

    /**
     * Robolectric records each broadcast sent on the application; this keeps the itemClick extra
     * of those with action "toolbar_item_click", in the order they were sent.
     */
    private fun toolbarClicks() = shadowOf(RuntimeEnvironment.getApplication())
        .broadcastIntents.filter { it.action == "toolbar_item_click" }.map { it.getStringExtra("itemClick") }

    @Test
    fun faqBroadcastsAndCloseCancelsTheFlow() {
        val session = Session()
        // The FAQ button only broadcasts; the session keeps running.
        session.activity.findViewById<View>(com.torvenor.sdk.R.id.faq_button)!!.performClick()
        assertFalse(session.finished)
        session.activity.findViewById<View>(com.torvenor.sdk.R.id.close_button)!!.performClick()
        // Close broadcasts too, after the FAQ tap, and then ends the session.
        assertEquals(listOf("faq", "close"), toolbarClicks())
        session.deliverResult()
        val failure = session.host.failures.single()
        // A cancel uses responseCode -1000 with "User cancelled"; docId comes from the config and
        // txnId from the activity's viewModel.
        assertEquals(-1000, failure.responseCode)
        assertEquals("User cancelled", failure.responseMsg)
        assertEquals("DID2412150001", failure.docId)
        assertEquals(session.activity.viewModel.txnId, failure.txnId)
    }

    @Test
    fun backAsksThenCancelsWithUserCancelled() {
        val session = Session()
        session.activity.onBackPressedDispatcher.onBackPressed()
        // Back does not end the session at once; it first shows an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The negative button confirms leaving; idle() lets the finish that it posts run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(session.finished)
        session.deliverResult()
        val failure = session.host.failures.single()
        assertEquals(-1000, failure.responseCode)
        // A cancel sets both responseCode and errorCode to -1000; redirectUrl is the WebView's
        // current URL.
        assertEquals(-1000, failure.errorCode)
        assertEquals("User cancelled", failure.responseMsg)
        assertEquals(session.webView.url, failure.redirectUrl)
    }

    @Test
    fun crashInFlowReturns1004() {
        val previous = mutableListOf<Throwable>()
        // This handler is set before the Session exists, so it is already the default handler when
        // the session starts; the crash below must still reach it.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> previous += e }
        val session = Session()
        // Calls whatever default handler is now in place, as an uncaught exception on the main
        // thread would.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        session.deliverResult()
        val failure = session.host.failures.single()
        // The crash ends the flow with 1004, and the exception message becomes responseMsg.
        assertEquals(1004, failure.responseCode)
        assertEquals("boom", failure.responseMsg)
        // The crash was on the main thread, whose looper it ended: the app's own handler takes it on.
        assertEquals("boom", previous.single().message)
        // Clears the default handler, so the recorder does not stay installed.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    @Test
    fun missingServiceModeEndsInvalid() {
        // The host is built directly instead of through Session, so the launch intent can be
        // changed before the SDK activity is built.
        val host = Robolectric.buildActivity(GatewayHostActivity::class.java).setup().get()
        host.torvenor.startSession(config(), host)
        // With the "config" extra removed, the SDK has no service mode and finishes during setup.
        val launched = shadowOf(host).nextStartedActivityForResult.intent.apply { removeExtra("config") }
        val activity = Robolectric.buildActivity(TorvenorActivity::class.java, launched).setup().get()
        assertTrue(activity.isFinishing)
        // The SDK finished inside setup(), so its result is relayed to the host by hand.
        shadowOf(host).receiveResult(launched, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        assertEquals("Service mode invalid", host.failures.single().responseMsg)
    }
}
