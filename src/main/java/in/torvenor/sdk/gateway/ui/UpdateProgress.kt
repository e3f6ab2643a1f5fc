/*
 * Mirrors page load progress on the progress bar and loader, and clears the loading UI once
 * progress reaches 100.
 */
package `in`.torvenor.sdk.gateway.ui

import android.view.View

suspend fun updateProgress(fragment: WebviewFragment, progress: Int) {
    fragment.binding?.progressBar?.setProgress(progress.toFloat())
    // Animates over one second to a fraction; for example, 40 becomes 0.4.
    fragment.binding?.progressBar?.animateProgress(1000L, progress / 100.0f)
    fragment.binding?.progressBar?.visibility = if (progress < 100) View.VISIBLE else View.GONE

    if (progress >= 100) {
        fragment.binding?.swipeRefresh?.isRefreshing = false
        fragment.binding?.swipeRefresh?.isEnabled = false
        fragment.binding?.loadingView?.visibility = View.GONE
        fragment.binding?.loadingMessage?.text = ""
        // A full load also cancels the fragment's timeout.
        fragment.timeout?.cancel()
    } else {
        // Mid-load, the loader shows only on Torvenor pages.
        fragment.binding?.loadingView?.visibility = if (fragment.isTorvenorPage()) View.VISIBLE else View.GONE
    }
}
