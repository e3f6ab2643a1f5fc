/*
 * Serializable holder of one flag saying whether storage encryption is on; the fixed serial name
 * ties encoded data to that name rather than to this package.
 */
package config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.StorageEncryptionConfig")
class StorageEncryptionConfig(
    val isEncryptionEnabled: Boolean
) {

    override fun toString(): String {
        return "(isStorageEncryptionEnabled=$isEncryptionEnabled)"
    }

    companion object {
        fun defaultConfig(): StorageEncryptionConfig {
            return StorageEncryptionConfig(
                false
            )
        }
    }
}
