/*
 * Gathers WebView page-load, error and safe-browsing events and WebChrome window, permission and
 * file-chooser events behind one interface, so the fragment can act on them without subclassing
 * the clients. Every parameter is declared nullable, so implementations must check for null before
 * use.
 */
package callback

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * What WebViewModel's WebView and WebChrome clients hand on to the fragment showing the page.
 */
interface WebViewCallback {
    /**
     * Its Boolean is the only value the fragment hands back; every other member is a one-way
     * notification.
     */
    fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean
    /**
     * Takes the request together with a response and returns nothing, so through this interface
     * the fragment can observe an intercepted load but cannot replace it.
     */
    fun shouldInterceptRequest(request: WebResourceRequest?, response: WebResourceResponse?)
    fun onReceivedError(errorCode: Int, description: String?, url: String?)
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(url: String?)
    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri?>?>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )
    fun onRenderProcessGone(webView: WebView?, detail: RenderProcessGoneDetail?)
    fun onSafeBrowsingHit(request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?)
    /**
     * Receives the new window's URL as a Uri alongside the platform's result message.
     */
    fun onCreateWindow(url: Uri?, resultMessage: Message?)
    fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?)
    fun onRequestPermission(request: PermissionRequest?)
    fun onCloseWindow()
}
