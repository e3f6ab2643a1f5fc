/*
 * Holds the network authorization config shared by the process and answers whether JWT
 * authentication is switched on.
 */
package util

import config.NetworkAuthorizationConfig

object Utils {

    /** The network authorization settings in force; requests are authenticated when JWT is on. */
    @JvmStatic
    var authorizationConfig: NetworkAuthorizationConfig = NetworkAuthorizationConfig.getDefault()

    /**
     * Reads the config at call time, so replacing authorizationConfig changes the answer at once.
     */
    @JvmStatic
    fun isAuthenticationEnabled(): Boolean = authorizationConfig.isJwtEnabled
}
