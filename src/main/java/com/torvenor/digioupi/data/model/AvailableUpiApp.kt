package com.torvenor.digioupi.data.model

import android.graphics.Bitmap
import androidx.annotation.Keep
import kotlin.jvm.Transient
import qj.c_2

/**
 * Every field defaults to null, so absent values stay null. The icon field is marked transient, so
 * serializers that honour the modifier skip it.
 */
@Keep
data class AvailableUpiApp(
    @c_2("app_name")
    var app_name: String? = null,
    @c_2("handles")
    var handles: List<String>? = null,
    @c_2("mandate_available")
    var mandate_available: Boolean? = null,
    @c_2("package_name")
    var package_name: String? = null,
    @c_2("revoke_available")
    var revoke_available: Boolean? = null,
    @c_2("upi_payload_intent")
    var upi_payload_intent: String? = null,
    @Transient var icon: Bitmap? = null
)
