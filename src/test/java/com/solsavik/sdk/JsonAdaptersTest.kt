/*
 * Checks how Moshi maps SolsavikEvent and DynamicLinkResponse to and from JSON. The tests cover
 * which JSON keys feed which properties, which missing keys fall back to defaults, and which
 * missing or null values make parsing fail with JsonDataException. Each test builds its adapter
 * from the shared Moshi instance and round-trips values through fromJson and toJson, so the key
 * names are pinned on both the read and the write side.
 */
package com.solsavik.sdk

import com.solsavik.sdk.dynamic_link.DynamicLinkResponse
import com.solsavik.sdk.dynamic_link.ErrorResponse
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JsonAdaptersTest {

    private val moshi = Moshi.Builder().build()

    @Test
    fun eventReadsCouponCodeAndEvAndWritesThemBack() {
        val adapter = moshi.adapter(SolsavikEvent::class.java)
        // The JSON key c_code fills couponCode, and the unknown key other is skipped rather than
        // failing the parse.
        val event = adapter.fromJson("""{"id":"e1","orderId":"o1","c_code":"SAVE10","discount":1.5,"revenue":99.5,"ev":{"k":"v"},"other":1}""")!!

        assertEquals(listOf("e1", "o1", "SAVE10", 1.5f, 99.5), listOf(event.id, event.orderId, event.couponCode, event.discount, event.revenue))
        assertEquals(mapOf("k" to "v"), event.ev)
        val written = adapter.toJson(event)
        assertTrue(written.contains(""""c_code":"SAVE10"""") && written.contains(""""ev":{"k":"v"}"""))
        // When ev is absent the adapter supplies an empty map, while an explicit null for ev is
        // refused in the next test.
        assertEquals(emptyMap<String, Any?>(), adapter.fromJson("""{"id":"e2"}""")!!.ev)
    }

    @Test
    fun eventWithoutIdOrWithNullEvIsRefused() {
        val adapter = moshi.adapter(SolsavikEvent::class.java)
        assertTrue(runCatching { adapter.fromJson("""{"orderId":"o1"}""") }.exceptionOrNull() is JsonDataException)
        assertTrue(runCatching { adapter.fromJson("""{"id":"e1","ev":null}""") }.exceptionOrNull() is JsonDataException)
    }

    @Test
    fun dynamicLinkResponseTakesDefaultsAndReadsItsError() {
        val adapter = moshi.adapter(DynamicLinkResponse::class.java)

        val minimal = adapter.fromJson("""{"success":true}""")!!
        // Only success is given, so message falls back to Unknown error and the last two
        // properties stay null.
        assertEquals(DynamicLinkResponse(true, "Unknown error", null, null), minimal)

        val failed = adapter.fromJson("""{"success":false,"message":null,"error":{"statusCode":400,"errorCode":"E1","codeMsg":"bad","message":"Bad link"}}""")!!
        // An explicit JSON null overrides the default, so message is null rather than Unknown
        // error.
        assertNull(failed.message)
        assertEquals(ErrorResponse(400, "E1", "bad", "Bad link"), failed.error)
        val named = failed.copy(message = "Bad link")
        assertEquals(named, adapter.fromJson(adapter.toJson(named)))

        val incompleteError = """{"success":false,"error":{"statusCode":400,"errorCode":"E1"}}"""
        // The nested error lacks codeMsg and message, so it cannot be built and the whole response
        // is refused instead of leaving error null.
        assertTrue(runCatching { adapter.fromJson(incompleteError) }.exceptionOrNull() is JsonDataException)
    }
}
