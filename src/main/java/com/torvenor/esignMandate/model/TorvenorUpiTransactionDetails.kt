/*
 * Carries one UPI transaction's reply fields. Only transactionStatus is non-null, and @Keep stops
 * shrinking from removing or renaming the class.
 */
package com.torvenor.esignMandate.model

import androidx.annotation.Keep
import com.torvenor.digioupi.data.model.TransactionStatus

@Keep
data class TorvenorUpiTransactionDetails(
    val transactionId: String?,
    val responseCode: String?,
    val approvalRefNo: String?,
    val transactionStatus: TransactionStatus,
    val transactionRefId: String?,
    val amount: String?
)
