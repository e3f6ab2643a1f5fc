/*
 * Runs a request through an ordered list of interceptors, with one chain object per position. Each
 * proceed hands the next interceptor a fresh chain that points one step further on. An interceptor
 * continues by calling proceed on the chain it received, or stops by returning its own response or
 * abort(). Past the last interceptor, the request's body becomes the response. The logging helpers
 * stay silent unless the network request allows logging.
 */
package sdk.interceptor

import model.SdkInstance
import rest.InterceptorRequest
import rest.InterceptorResponse
import rest.ResponseFailure
import rest.RestClient

/**
 * index defaults to 0, so a chain built without it starts at the first interceptor.
 */
internal class RealInterceptorChain(
    private val index: Int = 0,
    private val interceptors: List<Interceptor>,
    private val interceptorRequest: InterceptorRequest,
    override val sdkInstance: SdkInstance
) : InterceptorChain {

    override fun logError(tag: String, log: String, throwable: Throwable?) {
        if (request().networkRequest.shouldLogRequest) {
            sdkInstance.logger.log(1, throwable) {
                "$tag ${request().networkRequest.uri.encodedPath} ${request().networkRequest.requestType} $log"
            }
        }
    }

    override fun logInfo(tag: String, log: String) {
        if (request().networkRequest.shouldLogRequest) {
            sdkInstance.logger.log(4, null) {
                "$tag ${request().networkRequest.uri.encodedPath} ${request().networkRequest.requestType} $log"
            }
        }
    }

    override fun request(): InterceptorRequest {
        return interceptorRequest
    }

    /**
     * With two interceptors, chain 0 calls interceptor 0 with chain 1, and chain 1 calls
     * interceptor 1 with chain 2. Chain 2 is at the end, so it returns the body, or a network
     * failure with an empty message if the body is null.
     */
    override fun proceed(request: InterceptorRequest): InterceptorResponse {
        if (index >= interceptors.size) {
            return InterceptorResponse(request.body() ?: ResponseFailure(RestClient.NETWORK_FAILURE, ""))
        }

        return interceptors[index].intercept(nextChain(index + 1, request))
    }

    /**
     * Returns a network-failure response without calling any further interceptors.
     */
    override fun abort(): InterceptorResponse {
        return InterceptorResponse(ResponseFailure(RestClient.NETWORK_FAILURE, ""))
    }

    /**
     * Only index and request change; every chain shares the same interceptor list and instance.
     */
    fun nextChain(index: Int, request: InterceptorRequest) =
        RealInterceptorChain(index, interceptors, request, sdkInstance)
}
