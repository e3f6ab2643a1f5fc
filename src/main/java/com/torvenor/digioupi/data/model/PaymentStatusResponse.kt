/*
 * Gson model of a payment status reply. Every field is a nullable String defaulting to null, so
 * absent keys stay null, and response_code is kept as text rather than a number.
 */
package com.torvenor.digioupi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PaymentStatusResponse(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("response_code") // Response code
    var response_code: String? = null,
    @SerializedName("state") // Transaction state
    var state: String? = null,
    @SerializedName("status_description") // Status description
    var status_description: String? = null
)
