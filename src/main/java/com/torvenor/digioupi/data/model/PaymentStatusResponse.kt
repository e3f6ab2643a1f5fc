package com.torvenor.digioupi.data.model

import androidx.annotation.Keep
import qj.c_2

/**
 * Every field defaults to null, so a no-argument instance exists. Codes and state stay raw
 * strings.
 */
@Keep
data class PaymentStatusResponse(
    @c_2("id")
    var id: String? = null,
    @c_2("response_code") // Response code
    var response_code: String? = null,
    @c_2("state") // Transaction state
    var state: String? = null,
    @c_2("status_description") // Status description
    var status_description: String? = null
)
