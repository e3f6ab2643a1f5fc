/*
 * Pairs a transaction status with an untyped payload, and the three factories differ only in the
 * status they set. Both fields stay mutable, so a receiver can later change them or null the
 * status.
 */
package com.torvenor.digioupi.callback

import androidx.annotation.Keep

@Keep
class TorvenorResponse(
    var status: TorvenorTransactionStatus?,
    var data: Any?
) {
    companion object {
        fun makeFailure(data: Any?): TorvenorResponse {
            return TorvenorResponse(status = TorvenorTransactionStatus.FAILURE, data = data)
        }

        fun makeSuccess(data: Any?): TorvenorResponse {
            return TorvenorResponse(status = TorvenorTransactionStatus.SUCCESS, data = data)
        }

        fun makePartial(data: Any?): TorvenorResponse {
            return TorvenorResponse(status = TorvenorTransactionStatus.PARTIAL, data = data)
        }
    }
}
