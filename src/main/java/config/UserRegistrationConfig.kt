/*
 * Serializable holder of one flag saying whether user registration is enabled, encoded under a
 * fixed serial name.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.UserRegistrationConfig")
class UserRegistrationConfig(
    val isRegistrationEnabled: Boolean
) {

    override fun toString(): String {
        return "UserRegistrationConfig(isRegistrationEnabled=$isRegistrationEnabled)"
    }

    companion object {
        /**
         * By default registration is disabled.
         */
        fun defaultConfig(): UserRegistrationConfig {
            return UserRegistrationConfig(
                false
            )
        }
    }
}
