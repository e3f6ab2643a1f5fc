/*
 * Checks that ResponseParser turns a ResponseSuccess body and a ResponseFailure (code plus
 * message) into its config, message, data and status results, and that it reads a data center's
 * host list out of a JSON body. The parser and the two canned responses are properties, so JUnit
 * builds fresh ones for each test and nothing carries over between tests.
 */
package app.response

import app.sdk.ConfigFailure
import app.sdk.ConfigSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rest.ResponseFailure
import rest.ResponseSuccess

@RunWith(RobolectricTestRunner::class)
class ResponseParserTest {

    private val parser = ResponseParser()
    /**
     * One body carries a message, a data field and an "IN" host list at once, so the same response
     * serves every parse method below.
     */
    private val success = ResponseSuccess("""{"message":"done","data":"payload","IN":["h1","h2"]}""")
    private val error = ResponseFailure(404, "not found")

    @Test
    fun parsesSuccessAndErrorBodies() {
        // parseConfigResponse keeps the whole raw body as responseData, not one field taken out of
        // it.
        assertEquals("""{"message":"done","data":"payload","IN":["h1","h2"]}""",
            (parser.parseConfigResponse(success) as ConfigSuccess).payload.responseData)
        assertTrue(parser.parseConfigResponse(error) is ConfigFailure)

        assertEquals("done", parser.parseMessageResponse(success).message)
        val message = parser.parseMessageResponse(error)
        // A failure becomes a message result with isSuccessful false, whose text and code are
        // copied from the ResponseFailure.
        assertEquals(listOf(false, "not found", 404), listOf(message.isSuccessful, message.message, message.code))

        assertEquals("payload", parser.parseDataResponse(success).data)
        assertEquals(404, parser.parseDataResponse(error).code)

        assertTrue(parser.parseResponseStatus(success).isSuccessful)
        assertFalse(parser.parseResponseStatus(error).isSuccessful)
        assertEquals(404, parser.parseResponseStatus(error).errorCode)
        assertTrue(parser.isSuccess(success) && !parser.isSuccessful(error))
    }

    @Test
    fun codeMinusOneCountsAsSuccessfulStatus() {
        // A code of -1 counts as success for parseResponseStatus, even though it arrives as a
        // ResponseFailure with an empty message.
        assertTrue(parser.parseResponseStatus(ResponseFailure(-1, "")).isSuccessful)
    }

    @Test
    fun dataCenterListIsTheHostsOfThatDataCenter() {
        val hubs = ResponseSuccess("""{"IN":["h1","h2"],"EU":["e1"]}""")
        assertEquals(listOf("h1", "h2"), parser.getDataCenterList("IN", hubs))
        // A data center missing from the body gives an empty list rather than an error, and so
        // does a failed response.
        assertEquals(emptyList<String>(), parser.getDataCenterList("US", hubs))
        assertEquals(emptyList<String>(), parser.getDataCenterList("IN", error))
    }
}
