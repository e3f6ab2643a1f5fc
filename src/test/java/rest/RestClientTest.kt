package rest

import android.net.Uri
import com.sun.net.httpserver.HttpServer
import exception.InvalidRequestException
import model.EncryptionKey
import model.InstanceMeta
import model.SdkInstance
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rest.InterceptorResponse
import sdk.interceptor.Interceptor
import sdk.interceptor.InterceptorChain
import java.net.InetSocketAddress
import java.security.InvalidKeyException

@RunWith(RobolectricTestRunner::class)
class RestClientTest {

    private lateinit var server: HttpServer
    private val sdkInstance = SdkInstance(InstanceMeta("rest-test"))
    /**
     * JUnit makes a new test object for each test, so this list starts empty every time; an absent
     * header is logged as null.
     */
    private val received = mutableListOf<String>()

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/v1/sdk") { exchange ->
            val body = exchange.requestBody.bufferedReader().readText()
            received.add("${exchange.requestMethod} ${exchange.requestHeaders.getFirst("X-Test")} $body")
            val (code, answer) = if (body.contains("fail")) 500 to "broken" else 200 to """{"data":"ok"}"""
            // Using the string length as the byte count holds only because both answers are ASCII.
            exchange.sendResponseHeaders(code, answer.length.toLong())
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun uri() = Uri.parse("http://127.0.0.1:${server.address.port}/v1/sdk")

    @Test
    fun postGoesThroughInterceptorsToTheServer() {
        val headerInterceptor = object : Interceptor {
            override fun intercept(chain: InterceptorChain): InterceptorResponse {
                // Rebuilds the request with an extra header and passes it on; the server logs
                // "added" only if RestClient sends what the chain forwards.
                val request = RequestBuilder(chain.request().networkRequest).addHeader("X-Test", "added").build()
                return chain.proceed(InterceptorRequest(request))
            }
        }
        val request = RequestBuilder(uri(), RequestType.POST)
            .setRequestBody(JSONObject().put("user", "u1"))
            .addInterceptor(headerInterceptor)
            .build()

        val response = RestClient(request, sdkInstance).run()

        assertEquals("""{"data":"ok"}""", (response as ResponseSuccess).data)
        // One log entry shows the request reached the server once, carrying the interceptor's
        // header and the serialized body.
        assertEquals(listOf("""POST added {"user":"u1"}"""), received)
    }

    @Test
    fun serverErrorAndAbortAndNoServerAreFailures() {
        val failing = RequestBuilder(uri(), RequestType.PUT).setRequestBody(JSONObject().put("x", "fail")).build()
        val failure = RestClient(failing, sdkInstance).run() as ResponseFailure
        assertEquals(500, failure.errorCode)
        assertEquals("broken", failure.errorMessage)

        val aborting = object : Interceptor {
            override fun intercept(chain: InterceptorChain) = chain.abort()
        }
        val aborted = RestClient(RequestBuilder(uri(), RequestType.GET).addInterceptor(aborting).build(), sdkInstance).run()
        // An aborted chain is reported as code -100, and the log still holds only the PUT above,
        // so the server was never called.
        assertEquals(-100, (aborted as ResponseFailure).errorCode)
        assertTrue(received.size == 1)

        server.stop(0)
        // With the server stopped the connection is refused, which the test expects as the same
        // -100 failure instead of an exception.
        val unreachable = RestClient(RequestBuilder(uri(), RequestType.GET).build(), sdkInstance).run()
        assertEquals(-100, (unreachable as ResponseFailure).errorCode)
    }

    @Test
    fun builderRefusesGetWithBodyAndIncompleteKey() {
        val getWithBody = runCatching {
            RequestBuilder(uri(), RequestType.GET).setRequestBody(JSONObject()).build()
        }.exceptionOrNull()
        assertTrue(getWithBody is InvalidRequestException)

        val noVersion = runCatching {
            // The key's second argument is empty, and build() is expected to fail with
            // InvalidKeyException.
            RequestBuilder(uri(), RequestType.POST).setNetworkDataEncryptionKey(EncryptionKey("key", "", true)).build()
        }.exceptionOrNull()
        assertTrue(noVersion is InvalidKeyException)
    }
}
