/*
 * Holds the network encryption switch and separate encoded keys for debug and release builds;
 * getDefault turns encryption off.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.NetworkDataSecurityConfig")
class NetworkDataSecurityConfig(
    val isEncryptionEnabled: Boolean,
    val encryptionEncodedDebugKey: String,
    val encryptionEncodedReleaseKey: String
) {
    /**
     * Prints only the encryption flag, so this method never puts either key into log or debug
     * output.
     */
    override fun toString(): String {
        return "NetworkDataSecurityConfig(isEncryptionEnabled=$isEncryptionEnabled)"
    }

    companion object {
        fun getDefault() = NetworkDataSecurityConfig(false,"", "")
    }

}
