/*
 * Carries whether JWT authorization is on for network calls; getDefault leaves it off.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkAuthorizationConfig")
class NetworkAuthorizationConfig(
    var isJwtEnabled: Boolean
) {

    override fun toString(): String {
        return "NetworkAuthorizationConfig(isJwtEnabled=$isJwtEnabled)"
    }
    companion object {
        fun getDefault() = NetworkAuthorizationConfig(false)
    }
}
