/*
 * Outcome of a transaction, which is either success or failure.
 */
package com.torvenor.digioupi.data.model

import androidx.annotation.Keep

@Keep
enum class TransactionStatus {
    SUCCESS,
    FAILURE
}
