/*
 * Reads and writes ErrorResponse as a JSON object with four keys. fromJson walks the object's
 * names, matches each one against options by index, and parses it with the int adapter or the
 * shared string adapter. Values are held in nullable locals until endObject, and only then does
 * the constructor call demand all four. toJson writes the same four names in a fixed order.
 */
package com.solsavik.sdk.dynamic_link

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Every property is required: a missing key or a JSON null fails.
 */
class ErrorResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ErrorResponse>() {
  /**
   * The order here fixes the indexes the when branches match: 0 is statusCode, 1 errorCode, 2
   * codeMsg and 3 message.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("statusCode", "errorCode",
      "codeMsg", "message")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "statusCode")

  /**
   * One adapter serves all three string properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "errorCode")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("ErrorResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ErrorResponse {
    var statusCode: Int? = null
    var errorCode: String? = null
    var codeMsg: String? = null
    var message: String? = null
    reader.beginObject()
    // A key that appears twice keeps its last value, because each branch simply overwrites the
    // local.
    while (reader.hasNext()) {
      // selectName returns -1 for any name not in options, and that branch skips the name and its
      // value.
      when (reader.selectName(options)) {
        0 -> statusCode = intAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)
        1 -> errorCode = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("errorCode", "errorCode", reader)
        2 -> codeMsg = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("codeMsg", "codeMsg", reader)
        3 -> message = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("message", "message", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The check runs only after endObject, so a missing key fails once the whole object has been
    // consumed. For example, {"statusCode":400,"errorCode":"x","codeMsg":"y"} fails on message.
    return ErrorResponse(
        statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader),
        errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errorCode", reader),
        codeMsg = codeMsg ?: throw Util.missingProperty("codeMsg", "codeMsg", reader),
        message = message ?: throw Util.missingProperty("message", "message", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ErrorResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("statusCode")
    intAdapter.toJson(writer, value_.statusCode)
    writer.name("errorCode")
    stringAdapter.toJson(writer, value_.errorCode)
    writer.name("codeMsg")
    stringAdapter.toJson(writer, value_.codeMsg)
    writer.name("message")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
