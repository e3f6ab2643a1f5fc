package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Realtime tracking configuration
 *
 * @property isBackgroundSyncEnabled whether realtime tracking events are synced while the application is
 *                                      in the background.
 */
@Serializable
@SerialName("com.moengage.core.config.RttConfig")
public class RttConfig(
    public val isBackgroundSyncEnabled: Boolean
) {

    /**
     * Companion object.
     */
    public companion object {
        /**
         * Background sync is enabled by default.
         *
         * @return [RttConfig] object with default values.
         */
        public fun getDefault(): RttConfig {
            // The single positional argument is isBackgroundSyncEnabled; a Boolean parameter added
            // ahead of it would silently take this value instead.
            return RttConfig(true)
        }
    }

    override fun toString(): String {
        return "(isBackgroundSyncEnabled=$isBackgroundSyncEnabled)"
    }
}
