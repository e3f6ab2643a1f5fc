/*
 * Robolectric tests of how the gateway page reacts to failures: load errors, a page that never
 * finishes, a lost renderer, losing and regaining the network, and a recreated screen. Each test
 * builds a Session, calls WebviewFragment or ConnectivityManager callbacks directly, and moves the
 * paused main looper so that delayed UI changes run. A reload shows up as the WebView URL becoming
 * about:blank. Reporting about:blank as started then makes the fragment load the gateway login URL
 * again.
 */
package `in`.torvenor.sdk.gateway

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GatewayPageErrorTest {

    /**
     * Moves the looper clock forward and runs tasks that come due on the way, which idle() alone
     * would leave pending.
     */
    private fun advance(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun loadErrorShowsErrorScreenAndRetryReloads() {
        val session = Session()
        val error = session.fragment.binding!!.errorLayout
        val firstUrl = session.webView.url
        // The assertions below show the heading follows the error code, while the message is the
        // description without its net:: prefix.
        session.fragment.onReceivedError(WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://ext.gateway.example/api/x")
        // The error screen is checked only after two seconds of looper time, so a delayed switch
        // has run by then.
        advance(2)
        assertEquals(View.VISIBLE, error.errorRoot.visibility)
        assertEquals(View.GONE, session.webView.visibility)
        assertEquals("Server or proxy hostname lookup failed", error.errorHeading.text.toString())
        assertEquals("ERR_NAME_NOT_RESOLVED", error.errorMessage.text.toString())

        error.retryButton.performClick()
        idle()
        // Retry first clears the page to about:blank rather than loading the gateway URL directly.
        assertEquals("about:blank", session.webView.url)
        // Robolectric's WebView fires no client callbacks, so the test reports the blank page
        // itself.
        session.fragment.onPageStarted(session.webView, "about:blank", null)
        idle()
        assertEquals(View.GONE, error.errorRoot.visibility)
        // The new URL differs from the first one but keeps the login path, so the reload builds a
        // fresh URL instead of replaying the old one.
        assertTrue(session.webView.url != firstUrl && session.webView.url!!.startsWith("https://ext.gateway.example/#/gateway/login/"))
    }

    @Test
    fun pageThatNeverFinishesTimesOut() {
        val session = Session()
        // No page-finished callback ever arrives, and the timeout must fire within 41 seconds of
        // looper time.
        advance(41)
        val error = session.fragment.binding!!.errorLayout
        assertEquals(View.VISIBLE, error.errorRoot.visibility)
        assertEquals("Connection timed out", error.errorHeading.text.toString())
    }

    @Test
    fun rendererGoneOffersReload() {
        val session = Session()
        // RenderProcessGoneDetail is abstract, so the test subclasses it; didCrash false reports a
        // renderer that was killed rather than one that crashed.
        session.fragment.onRenderProcessGone(session.webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = false
            override fun rendererPriorityAtExit() = 0
        })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("about:blank", session.webView.url)
    }

    @Test
    fun offlineShowsStatusAndErrorThenOnlineReloads() {
        val session = Session()
        val binding = session.fragment.binding!!
        val cm = session.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork!!
        val callbacks = shadowOf(cm).networkCallbacks
        // Empty capabilities mean any check on the active network finds no internet.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance())
        // Every registered callback is called, and the fragment's callback is among them.
        callbacks.forEach { it.onLost(network) }
        advance(2)
        assertEquals(View.VISIBLE, binding.statusIndicator.visibility)
        assertEquals("No internet connection", binding.statusText.text.toString())
        assertEquals(View.VISIBLE, binding.errorLayout.errorRoot.visibility)

        // onAvailable alone is enough to hide the status and error views and reload, even though
        // the capabilities stay empty.
        callbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(View.GONE, binding.statusIndicator.visibility)
        assertEquals(View.GONE, binding.errorLayout.errorRoot.visibility)
        assertEquals("about:blank", session.webView.url)
    }

    @Test
    fun aRecreatedScreenLeavesTheOldOneUnhooked() {
        val session = Session()
        val cm = session.activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val old = session.fragment
        session.controller.recreate()
        idle()
        // Only one callback is left after recreation, so the destroyed fragment unregistered its
        // callback.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
        val model = session.fragment.viewModel
        old.binding!!.swipeRefresh.isEnabled = true
        model.url.set("about:blank")
        // The old view keeps the value the test set, showing that the model no longer drives the
        // old binding.
        assertTrue(old.binding!!.swipeRefresh.isEnabled)
        // With no screen hooked in, the page's navigation goes on in the WebView.
        session.controller.pause().stop().destroy()
        // Both arguments are null, so the client has to decide without reading the request.
        assertEquals(false, model.webViewClient.get()!!.shouldOverrideUrlLoading(null, null as WebResourceRequest?))
    }
}
