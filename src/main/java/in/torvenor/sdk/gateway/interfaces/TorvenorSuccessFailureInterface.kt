/*
 * Three host callbacks: success and failure both carry a TorvenorSdkResponse, and events carry a
 * GatewayEvent. @Keep stops code shrinking from removing or renaming these methods.
 */
package `in`.torvenor.sdk.gateway.interfaces

import androidx.annotation.Keep

import `in`.torvenor.sdk.gateway.event.model.GatewayEvent
import `in`.torvenor.sdk.gateway.model.TorvenorSdkResponse

/**
 * Implemented by the host app: the outcome of a session started by Torvenor.startSession, and the
 * gateway events sent while it runs.
 */
@Keep
interface TorvenorSuccessFailureInterface {
    fun onSuccess(response: TorvenorSdkResponse)
    fun onFailure(response: TorvenorSdkResponse)
    fun onUpdateEvent(event: GatewayEvent)
}
