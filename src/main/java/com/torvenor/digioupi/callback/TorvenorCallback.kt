/*
 * A process-wide singleton turns callback messages into observable updates. onSuccess, onFailure
 * and onPartial wrap the message in a status-tagged TorvenorResponse and post it to one LiveData.
 * onEvent broadcasts the message and also posts it to a second LiveData. postValue can be called
 * from any thread, but delivery happens later on the main thread, and if several posts arrive
 * before delivery only the last value is kept.
 */
package com.torvenor.digioupi.callback

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import com.torvenor.digioupi.events.TorvenorEventResponse
import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import org.json.JSONObject

@Keep
class TorvenorCallback private constructor() {
    private val transaction = MutableLiveData<TorvenorResponse>()
    private val transactionEvents = MutableLiveData<TorvenorEventResponse>()

    /**
     * Puts the message under the "message" key, wraps that object in a GatewayEvent and sends its
     * string form as a broadcast extra limited to the caller's own package. A null message leaves
     * the key absent, and a null context sends nothing.
     */
    private fun sendUpdateEvent(event: Any?, context: Context?) {
        val updateGatewayEventIntent = Intent()
        val data = JSONObject()
        data.put("message", event)
        val gatewayEvent = GatewayEvent(data)
        updateGatewayEventIntent.action = "in.torvenor.sdk.gateway.event"
        updateGatewayEventIntent.putExtra("updateGatewayEvent", gatewayEvent.toString())
        updateGatewayEventIntent.`package` = context?.packageName
        context?.sendBroadcast(updateGatewayEventIntent)
    }

    /**
     * Triggered on transaction event.
     * @param message - data about particular transaction event
     */
    fun onEvent(message: Any?, context: Context?) {
        sendUpdateEvent(message, context)
        transactionEvents.postValue(TorvenorEventResponse.create(message))

    }

    /**
     * Method to trigger on failure of transaction.
     */

    fun onFailure(message: Any?) {
        transaction.postValue(TorvenorResponse.makeFailure(message))
    }

    /**
     * Method to trigger on partial from of transaction.
     */

    fun onPartial(message: Any?) {
        transaction.postValue(TorvenorResponse.makePartial(message))
    }

    fun onSuccess(message: Any?) {
        transaction.postValue(TorvenorResponse.makeSuccess(message))
    }

    companion object {
        @Volatile
        private var instance: TorvenorCallback? = null

        @Keep
        fun register(): TorvenorCallback = instance ?: synchronized(this) {
            instance ?: TorvenorCallback().also {
                instance = it
            }
        }
    }
}
