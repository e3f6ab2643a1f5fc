/*
 * Holds push settings: a token retry interval plus nested notification, FCM and PushKit configs,
 * serialized under a fixed serial name. The fields are var, so any part can be swapped after
 * construction. getDefault fills each part from that type's own getDefault.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.PushConfig")
public class PushConfig(
    public var tokenRetryInterval: Long,
    public var meta: NotificationConfig,
    public var fcm: FcmConfig,
    public var pushKit: PushKitConfig
) {

    /**
     * Companion object.
     */
    public companion object {
        /**
         * Retrieve the default [PushConfig] settings. The [tokenRetryInterval] defaults to 20.
         *
         * @return [PushConfig] object with default values.
         */
        public fun getDefault(): PushConfig {
            return PushConfig(
                tokenRetryInterval = DEFAULT_TOKEN_RETRY_INTERVAL,
                meta = NotificationConfig.getDefault(),
                fcm = FcmConfig.getDefault(),
                pushKit = PushKitConfig.getDefault()
            )
        }

        private const val DEFAULT_TOKEN_RETRY_INTERVAL = 20L
    }

    override fun toString(): String {
        // Nested configs print through their own toString, so with defaults meta appears as
        // "(smallIcon=-1, largeIcon=-1, ...)".
        return "(tokenRetryInterval=$tokenRetryInterval, meta=$meta, fcm=$fcm, pushKit=$pushKit)"
    }
}
