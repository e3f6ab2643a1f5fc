/*
 * Exposes one method to the HTML in-app page through the WebView JavaScript bridge: dismissMessage
 * turns the page's request into a DISMISS action and runs it on the in-app view. Without a view,
 * the call does nothing.
 */
package web

import action.Action
import android.app.Activity
import android.view.View
import android.webkit.JavascriptInterface
import campaign.HtmlPayload
import core.ActionHandler
import model.SdkInstance
import types.ActionType

/** What the HTML in-app's page can ask of the SDK, as window.moengageInternal. */
internal class HtmlJavaScriptInterface(
    private val activity: Activity,
    private val payload: HtmlPayload,
    private val inAppView: View?,
    private val sdkInstance: SdkInstance
) {

    /**
     * Only methods with this annotation are visible to page scripts, and the WebView calls them on
     * its own background thread, not the main thread.
     */
    @JavascriptInterface
    fun dismissMessage() {
        // A new ActionHandler is built for each call, so no handler state carries over between
        // dismissals.
        inAppView?.let { ActionHandler(activity, sdkInstance).onActionPerformed(it, Action(ActionType.DISMISS), payload) }
    }
}
