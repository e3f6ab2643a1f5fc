/*
 * Selects which base URL a built Torvenor sends to the payment screen.
 */
package com.torvenor.digioupi

import androidx.annotation.Keep

@Keep
enum class TorvenorEnvironment { SANDBOX, PRODUCTION }
