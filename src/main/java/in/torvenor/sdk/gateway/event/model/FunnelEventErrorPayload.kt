package `in`.torvenor.sdk.gateway.event.model

import androidx.annotation.Keep

import java.io.Serializable

import org.json.JSONObject

@Keep
class FunnelEventErrorPayload(val jsonObject: JSONObject) : Serializable
