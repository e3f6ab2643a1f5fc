/*
 * Mutable holder for a UPI outcome whose fields all start null. toString labels crashReport as
 * crash_report and closes with a space before the parenthesis.
 */
package com.torvenor.digioupi.callback

import androidx.annotation.Keep

@Keep
class TorvenorUpiResponse {
    var nachId: String? = null
    var message: String? = null
    var statusCode: Int? = null
    var status: String? = null
    var crashReport: String? = null

    override fun toString(): String {
        return "TorvenorUpiResponse(nachId= $nachId, message= $message, statusCode= $statusCode, status= $status, crash_report= $crashReport" + " )"
    }
}
