/*
 * Groups the network settings: a data-security sub-config, an authorization sub-config and a
 * connection-caching flag. getDefault builds each nested part from that part's own getDefault and
 * turns caching on, so changing a nested default also changes this one.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkRequestConfig")
class NetworkRequestConfig(
    var networkDataSecurityConfig: NetworkDataSecurityConfig,
    val networkAuthorizationConfig: NetworkAuthorizationConfig,
    val shouldCacheConnection: Boolean
) {

    /**
     * Nested parts print through their own toString, so the security part shows only its
     * encryption flag.
     */
    override fun toString(): String {
        return "NetworkRequestConfig(networkDataSecurityConfig=$networkDataSecurityConfig, networkAuthorizationConfig=$networkAuthorizationConfig, shouldCacheConnection=$shouldCacheConnection)"
    }

    companion object {
        fun getDefault() = NetworkRequestConfig(
            NetworkDataSecurityConfig.getDefault(),
            NetworkAuthorizationConfig.getDefault(),
            true
        )
    }

}
