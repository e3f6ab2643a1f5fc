/*
 * Immutable transaction summary where only transactionStatus is non-null and the amount is kept as
 * a String.
 */
package com.torvenor.digioupi.data.model

import androidx.annotation.Keep

@Keep
data class TorvenorUPITransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val approvalRefNo: String?,
    val transactionStatus: TransactionStatus,
    val transactionRefId: String?,
    val amount: String?
)
