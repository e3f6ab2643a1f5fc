/*
 * Performs the actual HTTP call with HttpURLConnection, applying the request's method, timeouts,
 * headers and optional body. It reads the status code and wraps the body as success or failure.
 * The request is then passed on with that response attached. The connection is closed only after
 * the rest of the chain returns, and I/O exceptions are not caught here.
 */
package sdk.interceptor

import rest.InterceptorRequest
import rest.InterceptorResponse
import rest.ResponseFailure
import rest.ResponseSuccess
import java.net.HttpURLConnection
import java.net.URL

/**
 * The last link of every chain: sends the request to its URI over HTTP and hands the server's
 * answer on, as ResponseSuccess for a 2xx code and ResponseFailure with the code otherwise.
 */
internal class CallServerInterceptor : Interceptor {

    private val tag = "Core_CallServerInterceptor"

    override fun intercept(chain: InterceptorChain): InterceptorResponse {
        val request = chain.request().networkRequest
        val connection = URL(request.uri.toString()).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = request.requestType.name
            // timeOut is in seconds, so 30 becomes 30000 ms, applied to both connect and read.
            connection.connectTimeout = request.timeOut * 1000
            connection.readTimeout = request.timeOut * 1000
            connection.setRequestProperty("Content-Type", request.contentType)
            // Headers are set after Content-Type, so a Content-Type entry in the map replaces the
            // one set above.
            request.headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
            if (request.shouldCloseConnectionAfterRequest) {
                connection.setRequestProperty("Connection", "close")
            }
            // A body is sent only when one exists; its toString text is written as UTF-8 bytes.
            request.requestBody?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            // Reading the code sends the request if it has not been sent yet.
            val code = connection.responseCode
            chain.logInfo(tag, "intercept(): response code $code")
            // Any 2xx counts as success, so 204 gives a success with an empty body, while 301 or
            // 404 gives a failure.
            val response = if (code in 200..299) {
                ResponseSuccess(connection.inputStream.bufferedReader().use { it.readText() })
            } else {
                // Without an error stream the failure carries an empty body.
                ResponseFailure(code, connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty())
            }
            // The rest of the chain runs with the response attached, and all of it completes
            // before the finally block disconnects.
            return chain.proceed(InterceptorRequest(request, response))
        } finally {
            connection.disconnect()
        }
    }
}
