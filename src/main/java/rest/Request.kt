/*
 * Immutable settings for one HTTP call, produced by RequestBuilder.build and read by RestClient,
 * which places a CallServerInterceptor after the listed interceptors.
 */
package rest

import android.net.Uri
import sdk.interceptor.Interceptor
import model.EncryptionKey
import org.json.JSONObject

internal data class Request(
    val requestType: RequestType,
    val headers: Map<String, String>,
    val requestBody: JSONObject?,
    val contentType: String,
    val uri: Uri,
    val timeOut: Int,
    val shouldLogRequest: Boolean,
    val interceptors: List<Interceptor>,
    val networkDataEncryptionKey: EncryptionKey,
    val shouldCloseConnectionAfterRequest: Boolean,
    val shouldAuthenticateRequest: Boolean
)
