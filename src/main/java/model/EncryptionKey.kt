/*
 * Carries a payload key, its version and an enabled flag; default() gives an empty, disabled key.
 */
package model

/** The key and version that encrypt a request's payload; a disabled key encrypts nothing. */
class EncryptionKey(val key: String, val version: String, val isEnabled: Boolean) {

    companion object {
        @JvmStatic
        fun default(): EncryptionKey = EncryptionKey("", "", false)
    }
}
