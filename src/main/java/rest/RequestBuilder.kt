/*
 * Collects the settings for one call through chained setters, each of which returns the same
 * builder, and then checks them in build to produce a Request. The defaults are JSON content, a
 * timeout of 10, logging on, no interceptors, the default encryption key, and authentication read
 * from Utils. The secondary constructor starts from an existing Request so that it can be changed
 * and rebuilt. Its headers and interceptors are copied into new mutable collections, so edits made
 * through this builder leave the source Request's lists untouched.
 */
package rest

import android.net.Uri
import exception.InvalidRequestException
import sdk.interceptor.Interceptor
import model.EncryptionKey
import org.json.JSONObject
import util.Utils
import java.security.InvalidKeyException

internal class RequestBuilder @JvmOverloads constructor(
    private val uri: Uri,
    private val requestType: RequestType
) {

    private var headers: MutableMap<String, String> = mutableMapOf()

    private var requestBody: JSONObject? = null

    private var contentType: String = "application/json"

    private var timeOut: Int = 10

    private var shouldLogRequest: Boolean = true

    private var interceptors: MutableList<Interceptor> = mutableListOf()

    private var networkDataEncryptionKey: EncryptionKey = EncryptionKey.default()

    private var shouldCloseConnectionAfterRequest = false

    /**
     * Read once when the builder is created. This also applies to builders made from a Request,
     * because that constructor does not copy this flag.
     */
    private var shouldAuthenticateRequest: Boolean = Utils.isAuthenticationEnabled()

    constructor(request: Request) : this(request.uri, request.requestType) {
        // toMutableMap makes a new map, so addHeader here never changes the headers of the source
        // Request.
        headers = request.headers.toMutableMap()
        requestBody = request.requestBody
        contentType = request.contentType
        timeOut = request.timeOut
        shouldLogRequest = request.shouldLogRequest
        interceptors = request.interceptors.toMutableList()
        networkDataEncryptionKey = request.networkDataEncryptionKey
        shouldCloseConnectionAfterRequest = request.shouldCloseConnectionAfterRequest
    }

    fun setRequestBody(requestBody: JSONObject?): RequestBuilder {
        this.requestBody = requestBody
        return this
    }

    fun addHeader(headerKey: String, headerValue: String): RequestBuilder {
        // Adding a key that already exists replaces its earlier value.
        headers[headerKey] = headerValue
        return this
    }

    fun addInterceptor(interceptor: Interceptor): RequestBuilder {
        interceptors.add(interceptor)
        return this
    }

    fun addInterceptors(interceptors: List<Interceptor>): RequestBuilder {
        this.interceptors.addAll(interceptors)
        return this
    }

    /**
     * The checks run in order, and the first one that fails throws. A GET with a non-null body
     * therefore throws InvalidRequestException even when the key is also invalid. The returned
     * Request holds this builder's own header map and interceptor list, so adding to them after
     * build also changes that Request.
     */
    fun build(): Request {
        when {
            (requestType == RequestType.GET && requestBody != null) -> {
                throw InvalidRequestException("GET request cannot have a body.")
            }

            // The key and version are checked only when encryption is enabled. An enabled key
            // whose key or version is empty is rejected.
            networkDataEncryptionKey.isEnabled
                    && (networkDataEncryptionKey.key.isEmpty()
                    || networkDataEncryptionKey.version.isEmpty()) -> {
                throw InvalidKeyException("Encryption key & version cannot be null.")
            }

            else -> return Request(
                requestType,
                headers,
                requestBody,
                contentType,
                uri,
                timeOut,
                shouldLogRequest,
                interceptors,
                networkDataEncryptionKey,
                shouldCloseConnectionAfterRequest,
                shouldAuthenticateRequest
            )
        }
    }

    /**
     * Determines whether the connection should be closed after the request is executed
     */
    fun setCloseConnectionAfterRequest(shouldCloseConnectionAfterRequest: Boolean): RequestBuilder {
        this.shouldCloseConnectionAfterRequest = shouldCloseConnectionAfterRequest
        return this
    }

    /**
     * There is no call to turn logging back on. RestClient also skips logging thrown errors for
     * requests built with logging off.
     */
    fun disableRequestLogging(): RequestBuilder {
        shouldLogRequest = false
        return this
    }

    fun setNetworkDataEncryptionKey(networkDataEncryptionKey: EncryptionKey): RequestBuilder {
        this.networkDataEncryptionKey = networkDataEncryptionKey
        return this
    }

    fun setAuthenticateRequest(shouldAuthenticateRequest: Boolean): RequestBuilder {
        this.shouldAuthenticateRequest = shouldAuthenticateRequest
        return this
    }
}
