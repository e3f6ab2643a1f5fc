/*
 * Gives an interceptor the SDK instance, logging and the current request, and lets it proceed with
 * a request or abort, each returning a response.
 */
package sdk.interceptor

import model.SdkInstance
import rest.InterceptorRequest
import rest.InterceptorResponse

internal interface InterceptorChain {

    val sdkInstance: SdkInstance

    fun logError(tag: String, log: String, throwable: Throwable?)

    fun logInfo(tag: String, log: String)

    fun request(): InterceptorRequest

    fun proceed(request: InterceptorRequest): InterceptorResponse

    fun abort(): InterceptorResponse
}
