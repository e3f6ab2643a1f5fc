/*
 * Converts SolsavikEvent to and from JSON objects with Moshi. When reading, each recognised key's
 * value goes into a local variable and a matching set flag. The event is then built from the
 * required id, and only the optional fields that actually appeared are copied onto it, so absent
 * keys keep whatever SolsavikEvent starts with. When writing, every property is emitted under a
 * fixed key in a fixed order. The delegate adapters are looked up once in the constructor from the
 * given Moshi and shared by both directions.
 */
package com.solsavik.sdk

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Moshi JsonAdapter for SolsavikEvent.
 */
class SolsavikEventJsonAdapter(moshi: Moshi) : JsonAdapter<SolsavikEvent>() {

    /**
     * A name's position in this list is the index selectName returns, so the order must match the
     * numbered branches in fromJson. The JSON key c_code maps to the couponCode property, both
     * here and in toJson.
     */
    private val options = JsonReader.Options.of(
        "id",
        "orderId",
        "productId",
        "currency",
        "param1",
        "param2",
        "param3",
        "param4",
        "param5",
        "param6",
        "param7",
        "param8",
        "param9",
        "param10",
        "c_code",
        "discount",
        "revenue",
        "ev"
    )

    /**
     * The third argument is only a label Moshi uses in messages. This one adapter reads and writes
     * id; the non-null rule for id is enforced in fromJson, not by the adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "id"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "orderId"
    )

    /**
     * javaObjectType requests the boxed Float, so a JSON null can come back as Kotlin null instead
     * of failing on a primitive.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> = moshi.adapter(
        Float::class.javaObjectType,
        emptySet(),
        "discount"
    )

    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType,
        emptySet(),
        "revenue"
    )

    /**
     * The map values are typed as Any, so Moshi's built-in object adapter decodes them into
     * generic lists, maps, strings, booleans and numbers.
     */
    private val mutableMapOfStringAnyAdapter: JsonAdapter<MutableMap<String, Any?>> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Any::class.java
        ),
        emptySet(),
        "ev"
    )

    override fun fromJson(reader: JsonReader): SolsavikEvent {
        var id: String? = null
        var orderId: String? = null
        var productId: String? = null
        var currency: String? = null
        var param1: String? = null
        var param2: String? = null
        var param3: String? = null
        var param4: String? = null
        var param5: String? = null
        var param6: String? = null
        var param7: String? = null
        var param8: String? = null
        var param9: String? = null
        var param10: String? = null
        var couponCode: String? = null
        var discount: Float? = null
        var revenue: Double? = null
        var ev: MutableMap<String, Any?>? = null

        // Each flag records that a key was present, even with a null value. For {"orderId": null}
        // the flag becomes 1 and null is assigned later, while a missing orderId key leaves the
        // event's starting value untouched.
        var orderIdSet = 0; var productIdSet = 0; var currencySet = 0
        var param1Set = 0; var param2Set = 0; var param3Set = 0
        var param4Set = 0; var param5Set = 0; var param6Set = 0
        var param7Set = 0; var param8Set = 0; var param9Set = 0
        var param10Set = 0; var couponCodeSet = 0; var discountSet = 0
        var revenueSet = 0

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matching index into options, or -1 for a key not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the name and its value must be consumed so the reader stays positioned
                    // on the next key; {"extra": 5} is dropped entirely.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for id fails here at once, while a missing id is only detected
                // at construction below.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> { orderId = nullableStringAdapter.fromJson(reader); orderIdSet = 1 }
                2 -> { productId = nullableStringAdapter.fromJson(reader); productIdSet = 1 }
                3 -> { currency = nullableStringAdapter.fromJson(reader); currencySet = 1 }
                4 -> { param1 = nullableStringAdapter.fromJson(reader); param1Set = 1 }
                5 -> { param2 = nullableStringAdapter.fromJson(reader); param2Set = 1 }
                6 -> { param3 = nullableStringAdapter.fromJson(reader); param3Set = 1 }
                7 -> { param4 = nullableStringAdapter.fromJson(reader); param4Set = 1 }
                8 -> { param5 = nullableStringAdapter.fromJson(reader); param5Set = 1 }
                9 -> { param6 = nullableStringAdapter.fromJson(reader); param6Set = 1 }
                10 -> { param7 = nullableStringAdapter.fromJson(reader); param7Set = 1 }
                11 -> { param8 = nullableStringAdapter.fromJson(reader); param8Set = 1 }
                12 -> { param9 = nullableStringAdapter.fromJson(reader); param9Set = 1 }
                13 -> { param10 = nullableStringAdapter.fromJson(reader); param10Set = 1 }
                14 -> { couponCode = nullableStringAdapter.fromJson(reader); couponCodeSet = 1 }
                15 -> { discount = nullableFloatAdapter.fromJson(reader); discountSet = 1 }
                16 -> { revenue = nullableDoubleAdapter.fromJson(reader); revenueSet = 1 }
                // Unlike the other optional keys, ev rejects an explicit null instead of storing
                // it.
                17 -> ev = mutableMapOfStringAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ev", "ev", reader)
            }
        }
        reader.endObject()

        // id is the only constructor argument, so the object cannot be created until the whole
        // input has been read.
        val result = SolsavikEvent(id ?: throw Util.missingProperty("id", "id", reader))

        // Assignment is gated on the flag rather than on nullness, so a present null overwrites
        // the starting value and an absent key does not.
        if (orderIdSet != 0) result.orderId = orderId
        if (productIdSet != 0) result.productId = productId
        if (currencySet != 0) result.currency = currency
        if (param1Set != 0) result.param1 = param1
        if (param2Set != 0) result.param2 = param2
        if (param3Set != 0) result.param3 = param3
        if (param4Set != 0) result.param4 = param4
        if (param5Set != 0) result.param5 = param5
        if (param6Set != 0) result.param6 = param6
        if (param7Set != 0) result.param7 = param7
        if (param8Set != 0) result.param8 = param8
        if (param9Set != 0) result.param9 = param9
        if (param10Set != 0) result.param10 = param10
        if (couponCodeSet != 0) result.couponCode = couponCode
        if (discountSet != 0) result.discount = discount
        if (revenueSet != 0) result.revenue = revenue
        // When ev never appeared, the property is reassigned its own current value, which leaves
        // it unchanged.
        result.ev = ev ?: result.ev

        return result
    }

    /**
     * Keys are written in the same order as the options list. Nullable properties go through the
     * nullable adapters, so a null property does not throw here.
     */
    override fun toJson(writer: JsonWriter, value: SolsavikEvent?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id is written through the adapter that reading also uses for it.
        stringAdapter.toJson(writer, value.id)
        writer.name("orderId")
        nullableStringAdapter.toJson(writer, value.orderId)
        writer.name("productId")
        nullableStringAdapter.toJson(writer, value.productId)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value.currency)
        writer.name("param1")
        nullableStringAdapter.toJson(writer, value.param1)
        writer.name("param2")
        nullableStringAdapter.toJson(writer, value.param2)
        writer.name("param3")
        nullableStringAdapter.toJson(writer, value.param3)
        writer.name("param4")
        nullableStringAdapter.toJson(writer, value.param4)
        writer.name("param5")
        nullableStringAdapter.toJson(writer, value.param5)
        writer.name("param6")
        nullableStringAdapter.toJson(writer, value.param6)
        writer.name("param7")
        nullableStringAdapter.toJson(writer, value.param7)
        writer.name("param8")
        nullableStringAdapter.toJson(writer, value.param8)
        writer.name("param9")
        nullableStringAdapter.toJson(writer, value.param9)
        writer.name("param10")
        nullableStringAdapter.toJson(writer, value.param10)
        writer.name("c_code")
        nullableStringAdapter.toJson(writer, value.couponCode)
        writer.name("discount")
        nullableFloatAdapter.toJson(writer, value.discount)
        writer.name("revenue")
        nullableDoubleAdapter.toJson(writer, value.revenue)
        writer.name("ev")
        mutableMapOfStringAnyAdapter.toJson(writer, value.ev)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type, regardless of which Moshi instance built the
     * adapter.
     */
    override fun toString(): String {
        // 35 is the exact length of "GeneratedJsonAdapter(SolsavikEvent)": 21 + 13 + 1.
        return buildString(35) {
            append("GeneratedJsonAdapter(").append("SolsavikEvent").append(')')
        }
    }
}
