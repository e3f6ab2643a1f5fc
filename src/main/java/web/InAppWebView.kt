package web

import android.content.Context
import android.webkit.WebView

/** The web view an HTML in-app is shown in. */
internal class InAppWebView(context: Context) : WebView(context)
