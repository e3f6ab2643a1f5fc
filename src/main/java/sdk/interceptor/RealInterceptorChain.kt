package sdk.interceptor

import model.SdkInstance
import rest.InterceptorRequest as Request
import rest.InterceptorResponse as Response
import rest.ResponseFailure

internal class RealInterceptorChain(
    private val index: Int = 0,
    private val interceptors: List<Interceptor>,
    private val interceptorRequest: Request,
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

    override fun request(): Request {
        return interceptorRequest
    }

    override fun proceed(request: Request): Response {
        if (index >= interceptors.size) {
            return Response(request.body() ?: ResponseFailure(-100, ""))
        }

        return interceptors[index].intercept(nextChain(index + 1, request))
    }

    override fun abort(): Response {
        return Response(ResponseFailure(-100, ""))
    }

    fun nextChain(index: Int, request: Request) =
        RealInterceptorChain(index, interceptors, request, sdkInstance)
}
