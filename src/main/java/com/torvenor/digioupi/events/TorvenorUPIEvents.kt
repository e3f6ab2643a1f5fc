/*
 * Holds mutable action and screen labels, both null by default, with a readable toString.
 */
package com.torvenor.digioupi.events

import androidx.annotation.Keep

@Keep
class TorvenorUPIEvents(var action: String? = null, var screen: String? = null) {
    override fun toString(): String {
        return "TorvenorUPIEvents(action = $action, screen = $screen)"
    }
}
