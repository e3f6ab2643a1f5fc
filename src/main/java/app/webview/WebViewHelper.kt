/*
 * Prepares a WebView for a fresh session: it wipes stored data, enables JavaScript, DOM storage,
 * popups and geolocation, registers the given JavaScript interfaces, then loads the URL if there
 * is one.
 */
package app.webview

import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView

import `in`.torvenor.sdk.gateway.model.JSInterface

object WebViewHelper {

    @JvmStatic
    fun setupWebView(
        webView: WebView,
        url: String?,
        jsExecutors: Collection<JSInterface>?,
    ) {
        // This switch is static, so it turns off remote debugging for every WebView in the
        // process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false)
        webView.clearFormData()
        webView.clearHistory()
        // Passing true also deletes the disk cache files.
        webView.clearCache(true)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webView.settings.apply {
            saveFormData = false
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            loadWithOverviewMode = true
            useWideViewPort = true
        }
        webView.requestFocus(View.FOCUS_DOWN)
        webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.setGeolocationEnabled(true)
        webView.settings.setGeolocationDatabasePath(webView.context.filesDir.path)
        // A null collection adds no interfaces. They are added before the load, so the first page
        // already sees them.
        jsExecutors?.forEach { executor ->
            webView.addJavascriptInterface(
                executor.interfaceObject,
                executor.name
            )
        }
        // A null or empty url loads nothing, leaving the view configured but blank for the caller
        // to load later.
        if (!url.isNullOrEmpty()) {
            webView.loadUrl(url)
        }

    }
}
