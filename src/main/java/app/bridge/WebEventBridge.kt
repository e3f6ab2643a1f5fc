package app.bridge

import android.webkit.JavascriptInterface

class WebEventBridge(val eventListener: EventListener) {

    /**
     * Exposed to page JavaScript; WebView calls it off the UI thread.
     */
    @JavascriptInterface
    fun sendEvent(gatewayEventSting: String) {
        eventListener.onGatewayEvent(gatewayEventSting)
    }

    interface EventListener {
        fun onGatewayEvent(gatewayEvent: String)
    }
}
