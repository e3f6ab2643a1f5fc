/*
 * Wraps a JSONObject; Java serialization writes a proxy holding its JSON text and rebuilds the
 * payload from it.
 */
package `in`.torvenor.sdk.gateway.event.model

import androidx.annotation.Keep

import java.io.Serializable

import org.json.JSONObject

@Keep
class FunnelEventErrorPayload(val jsonObject: JSONObject) : Serializable {
    // JSONObject is not Serializable, so the payload is written as its JSON text.
    private fun writeReplace(): Any = SerializedForm(jsonObject.toString())

    private class SerializedForm(val json: String) : Serializable {
        // Deserializing yields a new payload around a freshly parsed JSONObject.
        private fun readResolve(): Any = FunnelEventErrorPayload(JSONObject(json))
    }
}
