/*
 * Maps a success-or-failure API response onto the app's result types: config results, message and
 * data responses, status flags and a per-data-center list decoded from JSON. Every method branches
 * on ResponseSuccess versus ResponseFailure, and the class keeps no state beyond a log tag. Only
 * parseConfigResponse catches exceptions, so JSON that fails to parse in the other parsers reaches
 * the caller.
 */
package app.response

import logger.Logger
import app.network.DataResponse
import app.network.MessageResponse
import app.network.ResponseStatus
import rest.Response as ApiResponse
import rest.ResponseFailure
import rest.ResponseSuccess
import app.sdk.ConfigFailure
import app.sdk.ConfigPayload
import app.sdk.ConfigResult
import app.sdk.ConfigSuccess
import kotlinx.serialization.json.Json
import org.json.JSONObject

internal class ResponseParser {

    private val tag = "Core_ResponseParser"

    fun parseConfigResponse(response: ApiResponse): ConfigResult {
        // Any Throwable raised here is logged and turned into a ConfigFailure, so this method
        // never throws.
        try {
            return when (response) {
                is ResponseSuccess -> ConfigSuccess(
                    ConfigPayload(responseData = response.data)
                )

                is ResponseFailure -> ConfigFailure()
            }
        } catch (t: Throwable) {
            Logger.print(1, t) { "$tag parseConfigApiResponse() : " }
            return ConfigFailure()
        }
    }

    fun parseMessageResponse(response: ApiResponse): MessageResponse {
        // Success always reports code 200, and optString falls back when the message key is
        // absent, but the body must still parse as a JSON object.
        return when (response) {
            is ResponseSuccess -> MessageResponse(
                isSuccessful = true,
                message = JSONObject(response.data).optString("message"),
                code = 200
            )

            is ResponseFailure -> MessageResponse(
                isSuccessful = false,
                message = response.errorMessage,
                code = response.errorCode
            )
        }
    }

    fun isSuccess(response: ApiResponse): Boolean {
        return when (response) {
            is ResponseSuccess -> true
            is ResponseFailure -> false
        }
    }

    fun parseDataResponse(response: ApiResponse): DataResponse {
        // Unlike parseMessageResponse, getString throws if the body has no data key.
        return when (response) {
            is ResponseSuccess -> DataResponse(
                isSuccessful = true,
                data = JSONObject(response.data).getString("data"),
                code = 200
            )

            is ResponseFailure -> DataResponse(
                isSuccessful = false,
                data = null,
                code = response.errorCode
            )
        }
    }

    fun parseResponseStatus(response: ApiResponse): ResponseStatus {
        return when (response) {
            is ResponseSuccess -> ResponseStatus(true)
            is ResponseFailure -> {
                // An errorCode of -1 still counts as success, with no code or message; any other
                // code gives a failed status that carries both.
                if (response.errorCode == -1) {
                    ResponseStatus(true)
                } else {
                    ResponseStatus(false, response.errorCode, response.errorMessage)
                }
            }
        }
    }

    fun isSuccessful(response: ApiResponse): Boolean {
        return when (response) {
            is ResponseSuccess -> true
            is ResponseFailure -> false
        }
    }

    fun getDataCenterList(
        dataCenter: String,
        response: ApiResponse
    ): List<String> {
        // A failed response, or a data center missing from the decoded map, gives an empty list;
        // e.g. body {"eu":["a"]} with dataCenter eu gives [a], and with us gives [].
        return (response as? ResponseSuccess)
            ?.data?.let { responseString ->
                val hubMap: Map<String, List<String>> = Json.decodeFromString(responseString)
                hubMap[dataCenter]
            } ?: emptyList()
    }
}
