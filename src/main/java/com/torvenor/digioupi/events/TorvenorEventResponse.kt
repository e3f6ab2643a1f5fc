/*
 * Wraps an arbitrary, possibly null event; create simply calls the constructor.
 */
package com.torvenor.digioupi.events

import androidx.annotation.Keep

@Keep
class TorvenorEventResponse(val event: Any?) {
    companion object {
        fun create(event: Any?): TorvenorEventResponse {
            return TorvenorEventResponse(event)
        }
    }
}
