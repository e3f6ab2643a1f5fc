/*
 * Models the state of a remote call as a status with optional data, message and code. The
 * companion factories decide which fields each status fills: success sets data and code, loading
 * and error put their text in message, and the INIT, STARTED, PARTIAL and RETURNED factories leave
 * the rest null.
 */
package com.torvenor.digioupi.data.remote

import androidx.annotation.Keep
import network.ApiStatus

@Keep
class ApiResponse(var status: ApiStatus?, var data: Any?, var message: String?, var code: Int?) {

    companion object {
        fun init(): ApiResponse {
            return ApiResponse(ApiStatus.INIT, null, null, null)
        }

        /**
         * Each alias call builds a fresh INIT instance through init.
         */
        fun initial(): ApiResponse = init()

        fun intentResponse(): ApiResponse = init()

        /** Set when the user picks an app, before it is launched. */
        fun pending(): ApiResponse = returned()

        fun selectionResponse(): ApiResponse = returned()

        /** A retry polls again as after the app's return, so a 404 keeps polling. */
        fun retry(): ApiResponse = returned()

        fun started(): ApiResponse {
            return ApiResponse(ApiStatus.STARTED, null, null, null)
        }

        fun partial(): ApiResponse {
            return ApiResponse(ApiStatus.PARTIAL, null, null, null)
        }

        fun returned(): ApiResponse {
            return ApiResponse(ApiStatus.RETURNED, null, null, null)
        }

        fun loading(data: String?): ApiResponse {
            return ApiResponse(ApiStatus.LOADING, null, data, null)
        }

        /**
         * Only this factory sets data; error and loading route their text to message.
         */
        fun success(data: Any?, code: Int?): ApiResponse {
            return ApiResponse(ApiStatus.SUCCESS, data, null, code)
        }

        fun error(data: String?, code: Int?): ApiResponse {
            return ApiResponse(ApiStatus.ERROR, null, data, code)
        }
    }

    override fun toString(): String {
        return "ApiResponse(status=$status, data=$data, message=$message, code=$code)"
    }
}
