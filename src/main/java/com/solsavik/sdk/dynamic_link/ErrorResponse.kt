/*
 * Holds the error details of a dynamic link reply, with four non-null fields that have no
 * defaults.
 */
package com.solsavik.sdk.dynamic_link

import androidx.annotation.Keep
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class ErrorResponse(
    @Json(name = "statusCode") val statusCode: Int,
    @Json(name = "errorCode") val errorCode: String,
    @Json(name = "codeMsg") val codeMsg: String,
    @Json(name = "message") val message: String
)
