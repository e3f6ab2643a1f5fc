/*
 * Converts DynamicLinkResponse to and from JSON with Moshi, using one delegate adapter per field.
 * fromJson reads fields by name into locals and clears a bit in a mask for each defaulted
 * parameter it sees. If all three were seen, it calls the constructor directly. Otherwise it calls
 * the synthetic defaults constructor through reflection, passing the mask so that Kotlin fills in
 * the missing values. toJson always writes all four fields in a fixed order.
 */
package com.solsavik.sdk.dynamic_link

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DynamicLinkResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DynamicLinkResponse>() {
  /**
   * The order of these names sets the indices that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "error",
      "data")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  private val nullableErrorResponseAdapter: JsonAdapter<ErrorResponse?> =
      moshi.adapter(ErrorResponse::class.java, emptySet(), "error")

  private val nullableLinkDataAdapter: JsonAdapter<LinkData?> = moshi.adapter(LinkData::class.java,
      emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<DynamicLinkResponse>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("DynamicLinkResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): DynamicLinkResponse {
    var success: Boolean? = null
    var message: String? = null
    var error: ErrorResponse? = null
    var data: LinkData? = null
    // Starts with all bits set: bit 1 is message, bit 2 is error, bit 3 is data, and a cleared bit
    // means the key was present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // success
          success = booleanAdapter.fromJson(reader)
          // An explicit JSON null for success is rejected here, while an absent key is caught
          // after the loop.
          if (success == null) {
            throw Util.unexpectedNull("success", "success", reader)
          }
        }
        1 -> {
          // message
          message = nullableStringAdapter.fromJson(reader)
          // A present message clears bit 1 even when its value is JSON null, so an explicit null
          // stays null instead of becoming "Unknown error".
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // error
          error = nullableErrorResponseAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          // data
          data = nullableLinkDataAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With all three keys present, -1 with bits 1 to 3 cleared gives 0xfffffff1. If only data was
    // present, the mask is 0xfffffff7 and the reflective path runs.
    if (mask0 == 0xfffffff1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DynamicLinkResponse(
          success = success ?: throw Util.missingProperty("success", "success", reader),
          message = message,
          error = error,
          data = data
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DynamicLinkResponse> = this.constructorRef ?:
          DynamicLinkResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, ErrorResponse::class.java, LinkData::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask tells the defaults constructor which arguments to replace with their
      // defaults, and null fills the marker parameter.
      return localConstructor.newInstance(
          success ?: throw Util.missingProperty("success", "success", reader),
          message,
          error,
          data,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: DynamicLinkResponse?) {
    // Null values must be handled by nullSafe() instead of this adapter.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.name("error")
    nullableErrorResponseAdapter.toJson(writer, value_.error)
    writer.name("data")
    nullableLinkDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
