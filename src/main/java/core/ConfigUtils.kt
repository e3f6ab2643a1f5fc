/*
 * Because the comparison is strict, an expiryTime equal to now already counts as expired.
 */
package core

import config.DebuggerConfig

object ConfigUtils {

    /** A debugger config is in force when it exists, is enabled and has not expired by now. */
    fun isValid(config: DebuggerConfig?, now: Long): Boolean {
        return config != null && config.enable && config.expiryTime > now
    }
}
