/*
 * Read-only Gson model of an error body holding code, details and message, all nullable Strings
 * defaulting to null.
 */
package com.torvenor.digioupi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TorvenorAPiError(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("details")
    val details: String? = null,
    @SerializedName("message")
    val message: String? = null,
)
