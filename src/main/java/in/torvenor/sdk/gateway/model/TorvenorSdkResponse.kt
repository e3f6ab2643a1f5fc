package `in`.torvenor.sdk.gateway.model

import android.net.Uri

import androidx.annotation.Keep

/**
 * What the host app receives at the end of a session.
 */
@Keep
data class TorvenorSdkResponse(
    val signer: String? = null,
    val docId: String? = null,
    val responseCode: Int? = null,
    val responseMsg: String? = null,
    val txnId: String? = null,
    val umrnResponseCode: String? = null,
    val aadhaarXml: Uri? = null,
    val shareCode: String? = null,
    val redirectUrl: String? = null,
    val errorCode: Int? = null
)
