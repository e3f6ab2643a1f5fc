package web

import android.webkit.WebView
import android.webkit.WebViewClient
import campaign.HtmlPayload

/** Keeps the HTML in-app's own page in its web view. */
internal class InAppWebViewClient(private val payload: HtmlPayload) : WebViewClient()
