/*
 * Exposes sendEvent to WebView JavaScript and passes each event string unchanged to the given
 * EventListener.
 */
package app.bridge

import android.webkit.JavascriptInterface

class WebEventBridge(val eventListener: EventListener) {

    @JavascriptInterface
    fun sendEvent(gatewayEventString: String) {
        eventListener.onGatewayEvent(gatewayEventString)
    }

    interface EventListener {
        fun onGatewayEvent(gatewayEvent: String)
    }
}
