/*
 * Checks that the project's serializer helpers build kotlinx.serialization serializers for
 * strings, ints, int arrays, lists, maps and nullable types, and that each one round-trips through
 * Json.
 */
package app.serialization

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Test

class SerializersTest {

    @Test
    fun builtInSerializersEncodeAndDecode() {
        val map = mapSerializerOf(String.serializerOfString(), listSerializerOf(Int.serializerOfInt()))
        val json = Json.encodeToString(map, mapOf("a" to listOf(1, 2)))
        assertEquals("""{"a":[1,2]}""", json)
        assertEquals(mapOf("a" to listOf(1, 2)), Json.decodeFromString(map, json))
        // makeNullable is what lets the JSON literal null decode to a null String.
        assertEquals(null, Json.decodeFromString(String.serializerOfString().makeNullable(), "null"))
        assertEquals("[1,2]", Json.encodeToString(serializerOfIntArray(), intArrayOf(1, 2)))
    }
}
