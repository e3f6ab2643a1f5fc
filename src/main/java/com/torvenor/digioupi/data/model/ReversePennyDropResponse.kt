/*
 * Holds a JSON reply with UPI app choices, an intent URL and a transaction reference, each of
 * which may be null.
 */
package com.torvenor.digioupi.data.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReversePennyDropResponse(
    @SerializedName("available_upi_apps") var available_upi_apps: List<AvailableUpiApp>? = null,
    @SerializedName("intent_url") var intent_url: String? = null,
    @SerializedName("transaction_ref") var transaction_ref: String? = null
)
