/*
 * Restores the online state: hides any error page, marks internet as on and resets
 * pull-to-refresh.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View

suspend fun setConnectedState(fragment: WebviewFragment) {
    // Leave the error page and show the web content again
    if (fragment.binding?.errorLayout?.errorRoot?.visibility == View.VISIBLE) {
        fragment.viewModel.url.set("about:blank")
        fragment.binding?.webView?.visibility = View.VISIBLE
        fragment.binding?.errorLayout?.errorRoot?.visibility = View.GONE
    }
    fragment.viewModel.internet.set(true)
    // Pull-to-refresh is enabled only when the popup container is absent or empty, so one open
    // popup keeps it off.
    fragment.binding?.swipeRefresh?.isEnabled =
        fragment.binding?.popupContainer == null || fragment.binding!!.popupContainer.childCount == 0
}
