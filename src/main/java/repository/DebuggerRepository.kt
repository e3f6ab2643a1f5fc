/*
 * Declares storage for the SDK debugger: its config, its id and the last log sync time. Removal is
 * separate for the config and for the sync time.
 */
package repository

import config.DebuggerConfig

/** Where the SDK debugger keeps its config, its id and the time of its last log sync. */
interface DebuggerRepository {

    /**
     * Returns null when no config is stored.
     */
    fun getConfig(): DebuggerConfig?

    fun saveConfig(config: DebuggerConfig)

    fun clearConfig()

    fun saveDebuggerId(debuggerId: String)

    /** Marks the logs as synced now. */
    fun syncLogs()

    /**
     * Returns the time recorded by syncLogs, or -1 when none is stored.
     */
    fun getLastSync(): Long

    fun clearLastSync()

    /** The expiry time of the stored config, -1 without one. */
    fun getExpiry(): Long
}
