/*
 * Holds one event for Moshi's generated adapter. Only id is set at construction; every other field
 * starts null and is assigned afterwards, and ev starts as an empty mutable map that callers fill.
 * discount is a Float while revenue is a Double.
 */
package com.solsavik.sdk

import com.squareup.moshi.JsonClass

/**
 * A commerce event: its id, the optional order, product, coupon and amount fields and the extra
 * values in ev. Moshi reads and writes it through SolsavikEventJsonAdapter.
 */
@JsonClass(generateAdapter = true)
class SolsavikEvent(val id: String) {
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
    var ev: MutableMap<String, Any?> = mutableMapOf()
}
