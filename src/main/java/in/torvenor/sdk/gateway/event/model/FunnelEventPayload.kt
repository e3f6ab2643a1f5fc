package `in`.torvenor.sdk.gateway.event.model

import androidx.annotation.Keep

import java.io.Serializable

import org.json.JSONObject

@Keep
class FunnelEventPayload(val jsonObject: JSONObject) : Serializable {
    var type: String? = null
    var error: FunnelEventErrorPayload? = null
    var data: HashMap<String, Any> = hashMapOf()

    init {
        if (jsonObject.has("type")) {
            type = jsonObject.getString("type")
        }
        if (jsonObject.has("error")) {
            // getJSONObject throws if "error" is not an object, and nothing here catches it, so
            // the constructor fails.
            val jsonError = jsonObject.getJSONObject("error")
            error = FunnelEventErrorPayload(jsonError)
        }
        if (jsonObject.has("data")) {
            val jsonData = jsonObject.getJSONObject("data")
            val keys: Iterator<String> = jsonData.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values are stored as returned by the JSON library, so nested objects and arrays
                // stay JSON types rather than maps or lists.
                data[key] = jsonData[key]
            }
        }
    }

    // Neither JSONObject nor the JSON values in data are Serializable, so the payload is written
    // as its JSON text and parsed again when read.
    private fun writeReplace(): Any = SerializedForm(jsonObject.toString())

    private class SerializedForm(val json: String) : Serializable {
        private fun readResolve(): Any = FunnelEventPayload(JSONObject(json))
    }
}
