package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.PushKitConfig")
public class PushKitConfig(
    public val isRegistrationEnabled: Boolean
) {

    /**
     * Companion object.
     */
    public companion object {
        /**
         * PushKit registration is disabled by default.
         *
         * @return [PushKitConfig] object with default values.
         */
        public fun getDefault(): PushKitConfig {
            return PushKitConfig(isRegistrationEnabled = false)
        }
    }

    override fun toString(): String {
        // The label reads isTokenRegistrationEnabled rather than the property name, so log
        // searches must use that text.
        return "(isTokenRegistrationEnabled=${isRegistrationEnabled})"
    }
}
