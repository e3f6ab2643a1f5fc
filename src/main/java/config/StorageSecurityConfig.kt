/*
 * Wraps the storage encryption setting in a serializable security config under a fixed serial
 * name.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.StorageSecurityConfig")
class StorageSecurityConfig(val storageEncryptionConfig: StorageEncryptionConfig) {

    override fun toString(): String {
        return "(storageEncryptionConfig=$storageEncryptionConfig)"
    }

    companion object {
        /**
         * The default nests the encryption default, so storage security starts with encryption
         * turned off.
         */
        fun defaultConfig(): StorageSecurityConfig {
            return StorageSecurityConfig(
                StorageEncryptionConfig.defaultConfig()
            )
        }
    }
}
