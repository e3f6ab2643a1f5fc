/*
 * Models a dynamic link reply; message defaults to "Unknown error" and error and data to null.
 */
package com.solsavik.sdk.dynamic_link

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class DynamicLinkResponse(
    val success: Boolean,
    val message: String? = "Unknown error",
    val error: ErrorResponse? = null,
    val data: LinkData? = null
)
