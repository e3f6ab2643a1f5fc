/*
 * Provides each SDK instance with a debugger repository stored in its own SharedPreferences file.
 * The repository keeps the debugger config as three keys, plus the debugger id and the last log
 * sync time. The "enabled" key's presence decides whether a config exists, so saveConfig and
 * clearConfig control what getConfig returns. All writes use apply().
 */
package provider

import android.content.Context
import android.content.SharedPreferences
import config.DebuggerConfig
import coreutils.TimeUtils
import model.SdkInstance
import repository.DebuggerRepository

internal object DebuggerRepositoryProvider {

    /** The debugger repository of one SDK instance, in shared preferences of its own. */
    fun provide(context: Context, sdkInstance: SdkInstance): DebuggerRepository {
        // The file is named "debugger_<instanceId>", so instances never share settings.
        return PreferencesDebuggerRepository(
            context.getSharedPreferences("debugger_${sdkInstance.instanceMeta.instanceId}", Context.MODE_PRIVATE)
        )
    }
}

private class PreferencesDebuggerRepository(private val preferences: SharedPreferences) : DebuggerRepository {

    override fun getConfig(): DebuggerConfig? {
        // A config exists only while the enabled key is stored; after clearConfig this returns
        // null.
        if (!preferences.contains(KEY_ENABLED)) return null
        // If a key is missing despite enabled being present, the log level defaults to 0 and the
        // expiry to -1.
        return DebuggerConfig(
            logLevel = preferences.getInt(KEY_LOG_LEVEL, 0),
            enable = preferences.getBoolean(KEY_ENABLED, false),
            expiryTime = preferences.getLong(KEY_EXPIRY, -1L)
        )
    }

    override fun saveConfig(config: DebuggerConfig) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit()
            .putInt(KEY_LOG_LEVEL, config.logLevel)
            .putBoolean(KEY_ENABLED, config.enable)
            .putLong(KEY_EXPIRY, config.expiryTime)
            .apply()
    }

    override fun clearConfig() {
        // The debugger id and the last sync time are kept.
        preferences.edit().remove(KEY_LOG_LEVEL).remove(KEY_ENABLED).remove(KEY_EXPIRY).apply()
    }

    override fun saveDebuggerId(debuggerId: String) {
        preferences.edit().putString(KEY_DEBUGGER_ID, debuggerId).apply()
    }

    override fun syncLogs() {
        // Records only the time of the sync, taken from TimeUtils.
        preferences.edit().putLong(KEY_LAST_SYNC, TimeUtils.currentTimeMillis()).apply()
    }

    /**
     * Returns -1 when no sync has been recorded or after clearLastSync.
     */
    override fun getLastSync(): Long = preferences.getLong(KEY_LAST_SYNC, -1L)

    override fun clearLastSync() {
        preferences.edit().remove(KEY_LAST_SYNC).apply()
    }

    /**
     * Reads the same key the config is saved under, so it also returns -1 after clearConfig.
     */
    override fun getExpiry(): Long = preferences.getLong(KEY_EXPIRY, -1L)

    private companion object {
        const val KEY_LOG_LEVEL = "log_level"
        const val KEY_ENABLED = "enabled"
        const val KEY_EXPIRY = "expiry_time"
        const val KEY_DEBUGGER_ID = "debugger_id"
        const val KEY_LAST_SYNC = "last_sync"
    }
}
