/*
 * A process-wide holder: update replaces the stored config, null included, and getConfig returns
 * whatever was stored last.
 */
package core

import `in`.torvenor.sdk.gateway.model.TorvenorConfig

/**
 * The config of the running session, for the module launches that have no view model at hand.
 */
object ConfigHolder {
    private var config: TorvenorConfig? = null

    fun update(config: TorvenorConfig?) {
        this.config = config
    }

    fun getConfig(): TorvenorConfig? = config
}
