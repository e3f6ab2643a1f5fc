/*
 * After two seconds, if the fragment is still offline, this marks internet as off, stops and
 * disables pull-to-refresh, and may show an error.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View
import android.webkit.WebViewClient
import kotlinx.coroutines.delay

suspend fun handleDisconnected(fragment: WebviewFragment) {
    delay(2000L)

    if (!fragment.isConnected()) {
        fragment.viewModel.internet.set(false)
        fragment.binding?.swipeRefresh?.isRefreshing = false
        // The error shows only mid-load with the error page hidden, so a visible error page is not
        // redrawn.
        if (fragment.viewModel.loading.get() && fragment.binding?.errorLayout?.errorRoot?.visibility == View.GONE) {
            fragment.showWebViewError(
                WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_INTERNET_DISCONNECTED",
            )
        }
        fragment.binding?.swipeRefresh?.isEnabled = false
    }
}
