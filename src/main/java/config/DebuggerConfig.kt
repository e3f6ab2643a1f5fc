/*
 * disabled() gives level 0, enable false and expiry -1, which ConfigUtils.isValid rejects.
 */
package config

/** The SDK debugger's settings: its log level, whether it is on, and when it switches off. */
data class DebuggerConfig(val logLevel: Int, val enable: Boolean, val expiryTime: Long) {

    companion object {
        fun disabled() = DebuggerConfig(logLevel = 0, enable = false, expiryTime = -1L)
    }
}
