/*
 * Each method handles one request from the bridge and returns a Boolean, except findUpiApps, which
 * returns a String that may be null.
 */
package app.bridge

import `in`.torvenor.sdk.gateway.event.model.GatewayEvent

/**
 * What the page's androidSdkListener bridge (WebBridge) asks of the SDK.
 */
interface FeatureEventListener {
    fun reportError(errorCode: String, payload: String, type: String): Boolean
    fun openUrl(url: String): Boolean
    fun reportResponse(objectdata: String): Boolean
    fun configureFeature(objectdata: String, featureType: String): Boolean
    /**
     * startEsignOtp and startEsignBiometrics take the same seven strings in the same order.
     */
    fun startEsignOtp(
        txnId: String, docId: String, xml: String, aadhaarId: String, sign: String, seedDocId: String, provider: String
    ): Boolean
    fun startEsignBiometrics(
        txnId: String, docId: String, xml: String, aadhaarId: String, sign: String, seedDocId: String, provider: String
    ): Boolean
    fun reportSuccess(txnId: String, docId: String, message: String): Boolean
    /**
     * Unlike the other calls, every argument here may be null.
     */
    fun reportFailure(txnId: String?, docId: String?, message: String?, errorCode: String?): Boolean
    fun enableOkycFlow(): Boolean
    fun broadcastEvent(gatewayEventObj: GatewayEvent): Boolean
    fun startEsignMandate(packageName: String, intentUrl: String): Boolean
    fun findUpiApps(intentUrl: String): String?
}
