/*
 * Wraps three ApiService calls as cold Flows that emit an ApiResponse, and nothing runs until a
 * collector subscribes. Each flow awaits the Retrofit call. A 2xx response becomes a success
 * carrying the body and HTTP code. Any other response is decoded by toApiResponse. Thrown
 * exceptions become an error with code 0. The repository keeps no state between calls.
 */
package app.payment

import com.torvenor.digioupi.data.model.TorvenorAPiError
import com.torvenor.digioupi.data.remote.ApiResponse
import com.torvenor.digioupi.data.remote.ApiService
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response
import retrofit2.awaitResponse

class UpiRepository(private val apiService: ApiService) {

    suspend fun checkPaymentStatus(id: String?): Flow<ApiResponse> = flow {
        try {
            // awaitResponse suspends until the call finishes, and network or I/O failures throw
            // into the catch below instead of producing a response.
            val response = apiService.checkPaymentStatus(id).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(response.toApiResponse())
            }
        } catch (e: Exception) {
            // Code 0 marks a failure where no HTTP response exists, so callers can tell it apart
            // from a server error code.
            emit(ApiResponse.error((e.message ?: e.toString()), 0))
        }
    }

    // Parses the error body as a TorvenorAPiError; falls back to the exception text if that fails.
    private fun Response<out Any>.toApiResponse(): ApiResponse = try {
        // An empty or unparseable body fails here or at error.message, and the catch then still
        // reports the real HTTP code.
        val error = Gson().fromJson(errorBody()?.charStream(), TorvenorAPiError::class.java)
        ApiResponse.error(error.message.toString(), this.code())
    } catch (ex: Exception) {
        ApiResponse.error((ex.message ?: ex.toString()), this.code())
    }

    suspend fun fetchReversePennyDropUpiList(accessToken: String?): Flow<ApiResponse> = flow {
        try {
            val response = apiService.getReversePennyDropUPIList(accessToken).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(response.toApiResponse())
            }
        } catch (e: Exception) {
            emit(ApiResponse.error((e.message ?: e.toString()), 0))
        }
    }

    suspend fun fetchUpiList(accessToken: String?): Flow<ApiResponse> = flow {
        try {
            val response = apiService.getUPIList(accessToken).awaitResponse()
            if (response.isSuccessful) {
                emit(ApiResponse.success(response.body(), response.code()))
            } else {
                emit(response.toApiResponse())
            }
        } catch (e: Exception) {
            emit(ApiResponse.error((e.message ?: e.toString()), 0))
        }
    }
}
