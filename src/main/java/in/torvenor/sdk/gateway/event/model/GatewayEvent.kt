/*
 * Builds an event by copying each recognised key that is present into a string field and wrapping
 * the payload object in FunnelEventPayload; absent keys leave null and unrecognised keys are
 * dropped. toString writes the recognised fields back as JSON, and Java serialization keeps only
 * the original JSON text, rebuilding every field from it on read.
 */
package `in`.torvenor.sdk.gateway.event.model

import androidx.annotation.Keep

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

@Keep
class GatewayEvent(val jsonObject: JSONObject) : Serializable {
    var documentId: String? = null
    var txnId: String? = null
    private var entity: String? = null
    var identifier: String? = null
    var event: String? = null
    private var payload: FunnelEventPayload? = null

    var screen: String? = null
    private var stateCode: String? = null
    var errorCode: String? = null
    var message: String? = null
    private var step: String? = null
    private var optionalOrMandatory: String? = null

    init {
        if (jsonObject.has("documentId")) {
            documentId = jsonObject.getString("documentId")
        }
        if (jsonObject.has("txnId")) {
            txnId = jsonObject.getString("txnId")
        }
        if (jsonObject.has("entity")) {
            entity = jsonObject.getString("entity")
        }
        if (jsonObject.has("identifier")) {
            identifier = jsonObject.getString("identifier")
        }
        if (jsonObject.has("event")) {
            event = jsonObject.getString("event")
        }
        // getJSONObject throws JSONException when payload is not an object, and this sits outside
        // the try, so the exception leaves the constructor and no event is built.
        if (jsonObject.has("payload")) {
            val jsonPayload = jsonObject.getJSONObject("payload")
            payload = FunnelEventPayload(jsonPayload)
        }
        // One try covers all remaining keys: a JSONException on any of them ends the block, so a
        // failure on error_code also leaves message, step and optionalOrMandatory null.
        try {
            if (jsonObject.has("screen")) {
                screen = jsonObject.getString("screen")
            }
            if (jsonObject.has("state_code")) {
                stateCode = jsonObject.getString("state_code")
            }
            if (jsonObject.has("error_code")) {
                errorCode = jsonObject.getString("error_code")
            }
            if (jsonObject.has("message")) {
                message = jsonObject.getString("message")
            }
            if (jsonObject.has("step")) {
                step = jsonObject.getString("step")
            }
            if (jsonObject.has("optionalOrMandatory")) {
                optionalOrMandatory = jsonObject.getString("optionalOrMandatory")
            }
        } catch (ex: JSONException) {
            // The remaining fields are optional; a malformed one is ignored.
        }
    }

    override fun toString(): String {
        // org.json's put removes a key given a null value, so unset fields are absent from the
        // output rather than written as null.
        return JSONObject().apply {
            put("documentId", documentId)
            put("txnId", txnId)
            put("entity", entity)
            put("identifier", identifier)
            put("event", event)
            put("payload", payload?.jsonObject)
            put("screen", screen)
            put("state_code", stateCode)
            put("error_code", errorCode)
            put("message", message)
            put("step", step)
            put("optionalOrMandatory", optionalOrMandatory)
        }.toString()
    }

    // JSONObject is not Serializable, so the event is written as its JSON text and parsed again
    // when read.
    private fun writeReplace(): Any = SerializedForm(jsonObject.toString())

    /**
     * Since readResolve reruns the constructor on the stored text, changes made to the public vars
     * after construction do not survive serialization.
     */
    private class SerializedForm(val json: String) : Serializable {
        private fun readResolve(): Any = GatewayEvent(JSONObject(json))
    }
}
