package app.payment.callback

import com.torvenor.digioupi.data.model.TransactionStatus
import com.torvenor.esignMandate.model.TorvenorUpiTransactionDetails
import java.util.Locale

/**
 * Parser for UPI payment responses
 * Handles parsing of query string responses
 */
object UpiResponseParser {
    
    /**
     * Parse a query string response into a map
     * 
     * @param queryResponse Query string response (e.g., "txnId=abc&responseCode=0000&Status=SUCCESS")
     * @return Map of key-value pairs from the query string
     */
    fun parseQueryString(queryResponse: String): Map<String, String> {
        // A segment without '=', such as the empty one after a trailing '&', maps to an empty
        // value. A repeated key keeps its last value.
        return queryResponse.split("&")
            .associate { 
                val keyValue = it.split("=")
                keyValue[0] to keyValue.getOrElse(1) { "" }
            }
    }
    
    /**
     * Parse UPI transaction details from query string response
     * 
     * @param queryResponse Query string response
     * @return TorvenorUpiTransactionDetails object
     */
    fun parseUpiResponse(queryResponse: String): TorvenorUpiTransactionDetails {
        val responseMap = parseQueryString(queryResponse)

        // A missing status is treated as FAILURE
        return TorvenorUpiTransactionDetails(
            responseMap["txnId"],
            responseMap["responseCode"],
            responseMap["ApprovalRefNo"],
            TransactionStatus.valueOf(responseMap["Status"]?.uppercase(Locale.ROOT) ?: "FAILURE"),
            responseMap["txnRef"],
            ""
        )
    }
}
