/*
 * A single step that receives an interceptor chain and returns a response.
 */
package sdk.interceptor

import rest.InterceptorResponse

internal interface Interceptor {

    fun intercept(chain: InterceptorChain): InterceptorResponse
}
