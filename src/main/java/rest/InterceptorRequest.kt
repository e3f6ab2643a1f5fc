/*
 * Carries a request along the interceptor chain together with an optional response. The response
 * is null until the server call attaches one, and InterceptorResponse wraps what the chain
 * returns.
 */
package rest

/**
 * What an interceptor hands on along the chain: the request, and the response once an
 * interceptor (the server call) has one.
 */
internal class InterceptorRequest(val networkRequest: Request, private val response: Response? = null) {

    /**
     * Returns null until CallServerInterceptor has attached the server's result.
     */
    fun body(): Response? = response
}

/** What the chain gives back to each interceptor. */
internal class InterceptorResponse(val result: Response)
