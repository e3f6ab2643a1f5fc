/*
 * Gson model describing a UPI app, with each property mapped to a snake_case JSON key and
 * defaulting to null. The icon field is transient, so Gson skips it when parsing or serialising,
 * and it must be filled in separately.
 */
package com.torvenor.digioupi.data.model

import android.graphics.Bitmap
import androidx.annotation.Keep
import kotlin.jvm.Transient
import com.google.gson.annotations.SerializedName

@Keep
data class AvailableUpiApp(
    @SerializedName("app_name")
    var app_name: String? = null,
    @SerializedName("handles")
    var handles: List<String>? = null,
    @SerializedName("mandate_available")
    var mandate_available: Boolean? = null,
    @SerializedName("package_name")
    var package_name: String? = null,
    @SerializedName("revoke_available")
    var revoke_available: Boolean? = null,
    @SerializedName("upi_payload_intent")
    var upi_payload_intent: String? = null,
    @Transient var icon: Bitmap? = null
)
