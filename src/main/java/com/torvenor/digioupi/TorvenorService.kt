package com.torvenor.digioupi

import androidx.annotation.Keep

/**
 * Chooses the navigation constant Torvenor passes to the payment screen.
 */
@Keep
enum class TorvenorService { MANDATE, REVERSE_PENNY_DROP }
