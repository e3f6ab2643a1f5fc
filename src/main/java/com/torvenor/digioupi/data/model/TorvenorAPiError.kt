package com.torvenor.digioupi.data.model

import androidx.annotation.Keep
import qj.c_2

/**
 * All fields default to null. The code is kept as a String, not a number.
 */
@Keep
data class TorvenorAPiError(
    @c_2("code")
    val code: String? = null,
    @c_2("details")
    val details: String? = null,
    @c_2("message")
    val message: String? = null,
)
