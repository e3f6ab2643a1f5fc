package `in`.torvenor.sdk.gateway.ui

import android.view.View

suspend fun setConnectedState(fragment: WebviewFragment) {
    // Leave the error page and show the web content again
    if (fragment.binding?.errorLayout?.errorContainer?.visibility == View.VISIBLE) {
        fragment.viewModel.url.set("about:blank")
        fragment.binding?.webContainer?.visibility = View.VISIBLE
        fragment.binding?.errorLayout?.errorContainer?.visibility = View.GONE
    }
    fragment.viewModel.internet.set(true)
    // Pull-to-refresh is enabled only when the overlay container is absent or empty.
    fragment.binding?.swipeRefresh?.isEnabled =
        fragment.binding?.overlayContainer == null || fragment.binding!!.overlayContainer.childCount == 0
}
