/*
 * Serialized with kotlinx.serialization under the fixed SerialName rather than this class's own
 * name, so stored data keeps matching. toString prints only the flag.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.FcmConfig")
public class FcmConfig(
    public val isRegistrationEnabled: Boolean
) {

    public companion object {
        /**
         * FCM token registration is enabled by default.
         */
        public fun getDefault(): FcmConfig {
            return FcmConfig(isRegistrationEnabled = true)
        }
    }

    override fun toString(): String {
        return "(isRegistrationEnabled=$isRegistrationEnabled)"
    }
}
