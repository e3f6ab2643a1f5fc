/*
 * Exposes methods to JavaScript in a WebView through the @JavascriptInterface annotation and hands
 * each call to the one FeatureEventListener given at construction. Most methods pass their
 * arguments straight through and return the listener's result to the page. The only exception is
 * setCurrentState, which first parses its string into a GatewayEvent. The class holds no state
 * beyond the listener.
 */
package app.bridge

import android.webkit.JavascriptInterface
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import org.json.JSONObject

/**
 * JavaScript interface for the gateway web page; each call is handed on to [featureEventListener].
 */
class WebBridge(val featureEventListener: FeatureEventListener) {

    @JavascriptInterface
    fun kycEventFailure(errorCode: String, payload: String, type: String): Boolean {
        return featureEventListener.reportError(errorCode, payload, type)
    }

    @JavascriptInterface
    fun openExternalLink(url: String): Boolean {
        return featureEventListener.openUrl(url)
    }

    @JavascriptInterface
    fun onGatewayEventSuccess(objectdata: String): Boolean {
        return featureEventListener.reportResponse(objectdata)
    }

    @JavascriptInterface
    fun startKycCamera(objectdata: String, featureType: String): Boolean {
        return featureEventListener.configureFeature(objectdata, featureType)
    }

    @JavascriptInterface
    fun sendOtpSigningTriggerEvent(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        return featureEventListener.startEsignOtp(
            txnId,
            docId,
            xml,
            aadhaarId,
            sign,
            seedDocId,
            provider
        )
    }

    @JavascriptInterface
    fun sendBiometricSigningTriggerEvent(
        txnId: String,
        docId: String,
        xml: String,
        aadhaarId: String,
        sign: String,
        seedDocId: String,
        provider: String
    ): Boolean {
        return featureEventListener.startEsignBiometrics(
            txnId,
            docId,
            xml,
            aadhaarId,
            sign,
            seedDocId,
            provider
        )
    }

    @JavascriptInterface
    fun sendESignEvent(txnId: String, docId: String, message: String): Boolean {
        return featureEventListener.reportSuccess(txnId, docId, message)
    }

    @JavascriptInterface
    fun sendFailureEvent(action: String?, txnId: String?, docId: String?, failureReason: String?): Boolean {
        // The arguments are reordered: the page sends action first, but the listener takes it
        // last, after txnId, docId and failureReason. All four may be null.
        return featureEventListener.reportFailure(txnId, docId, failureReason, action)
    }

    @JavascriptInterface
    fun triggerOkycFlow(): Boolean {
        return featureEventListener.enableOkycFlow()
    }

    @JavascriptInterface
    fun setCurrentState(state: String): Boolean {
        // JSONObject(state) throws JSONException on malformed text, so the listener is never
        // reached for such input.
        val gatewayEvent = GatewayEvent(JSONObject(state))
        return featureEventListener.broadcastEvent(gatewayEvent)
    }

    @JavascriptInterface
    fun openUpiIntent(packageName: String, intentUrl: String): Boolean {
        return featureEventListener.startEsignMandate(packageName, intentUrl)
    }

    /**
     * Unlike the other methods, this returns a String, and whatever the listener gives back, null
     * included, reaches the page unchanged.
     */
    @JavascriptInterface
    fun getInstalledApps(intentUrl: String): String? {
        return featureEventListener.findUpiApps(intentUrl)
    }
}
