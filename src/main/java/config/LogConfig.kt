/*
 * Serializable log settings: a log level using android.util.Log priority constants, plus a
 * release-build flag. Both the primary defaults and getDefault give DEBUG with the flag off.
 */
package config

import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.LogConfig")
class LogConfig(
    val level: Int = Log.DEBUG,
    val isEnabledForReleaseBuild: Boolean = false
) {

    /**
     * Lets callers pass only a level; the release-build flag is then false.
     */
    constructor(level: Int) : this(level, false)

    override fun toString(): String {
        return "LogConfig(level=$level, isEnabledForReleaseBuild=$isEnabledForReleaseBuild)"
    }

    companion object {
        fun getDefault() = LogConfig(Log.DEBUG, false)
    }
}
