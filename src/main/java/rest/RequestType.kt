/*
 * Lists the HTTP methods; CallServerInterceptor uses each name unchanged as the request method.
 */
package rest

internal enum class RequestType {
    GET,
    POST,
    PUT,
    DELETE
}
