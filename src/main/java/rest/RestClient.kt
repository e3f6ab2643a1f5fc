/*
 * Runs one Request through its interceptors, followed by a CallServerInterceptor, and returns the
 * result of the chain. Any Throwable is caught and logged only when request logging is on. In that
 * case the call returns a failure with code NETWORK_FAILURE and an empty message.
 */
package rest

import sdk.interceptor.CallServerInterceptor
import sdk.interceptor.RealInterceptorChain
import model.SdkInstance

internal class RestClient(private val request: Request, private val sdkInstance: SdkInstance) {

    private val tag = "Core_RestClient ${request.uri.encodedPath} ${request.requestType}"

    fun run(): Response {
        return execute()
    }

    fun execute(): Response {
        // Returned unchanged if the chain throws before a result is assigned.
        var response: Response = ResponseFailure(NETWORK_FAILURE, "")
        try {
            val interceptorRequest = InterceptorRequest(request)
            // Adding with plus builds a new list, so the Request's own interceptor list is not
            // modified.
            response =
                RealInterceptorChain(
                    interceptors = request.interceptors + CallServerInterceptor(),
                    interceptorRequest = interceptorRequest,
                    sdkInstance = sdkInstance
                ).proceed(
                    interceptorRequest
                ).result
        } catch (t: Throwable) {
            if (request.shouldLogRequest) {
                sdkInstance.logger.log(1, t) { "$tag execute(): " }
            }
        }
        return response
    }

    companion object {
        internal const val NETWORK_FAILURE = -100
    }
}
