/*
 * Holds the debugger screen's state as LiveData and changes it on the SDK's task executor. Each
 * public entry point only queues a private run method. That method reads or writes the repository,
 * then publishes results with postValue, so observers see updates on the main thread after the
 * background work ends. Construction queues initialization at once, which keeps a stored config
 * that passes the validity check or else enables the debugger with the constructor's log level.
 * Each run method catches any Throwable and logs it, so a failure leaves the LiveData at their
 * last posted values.
 */
package debugger

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import config.DebuggerConfig
import core.ConfigUtils
import model.SdkInstance
import repository.DebuggerRepository
import state.DebuggerState
import coreutils.TimeUtils
import java.util.UUID

/**
 * ViewModel for debugger UI
 * Manages the state of debugger enable/disable
 */
internal class DebuggerViewModel(
    private val logLevel: Int,
    private val sdkInstance: SdkInstance,
    private val repository: DebuggerRepository,
) : ViewModel() {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModel"

    /**
     * Starts as LOADING so observers have a value before the first background task posts ENABLED
     * or DISABLED.
     */
    private val _debuggerState = MutableLiveData(DebuggerState.LOADING)
    /**
     * Nullable because runInit posts whatever the repository returns, including no stored config.
     */
    private val _configLiveData = MutableLiveData<DebuggerConfig?>()
    private val _lastSyncLiveData = MutableLiveData<Long>()
    private val _expiryLiveData = MutableLiveData<Long>()

    val debuggerState: LiveData<DebuggerState>
        get() = _debuggerState
    val configLiveData: LiveData<DebuggerConfig?>
        get() = _configLiveData
    val lastSyncLiveData: LiveData<Long>
        get() = _lastSyncLiveData
    val expiryLiveData: LiveData<Long>
        get() = _expiryLiveData

    init {
        initDebugger()
    }

    /**
     * Takes its own log level, which may differ from the constructor's level that runInit passes
     * when it enables on its own.
     */
    fun enableDebugger(logLevel: Int) {
        sdkInstance.taskExecutor.execute {
            runEnable(logLevel = logLevel)
        }
    }

    fun disableDebugger() {
        sdkInstance.taskExecutor.execute {
            runDisable()
        }
    }

    fun initDebugger() {
        sdkInstance.taskExecutor.execute {
            runInit()
        }
    }

    fun updateDebuggerExpiry(logLevel: Int) {
        sdkInstance.taskExecutor.execute {
            runUpdateExpiry(logLevel = logLevel)
        }
    }

    private fun runDisable() {
        try {
            sdkInstance.logger.log {
                "$tag disableDebuggerLogs(): "
            }
            // Observers get this disabled config even though nothing is saved; storage is only
            // cleared of config and last sync.
            val config = DebuggerConfig.disabled()
            repository.clearConfig()
            repository.clearLastSync()
            this._configLiveData.postValue(config)
            _debuggerState.postValue(DebuggerState.DISABLED)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag disableDebuggerLogs(): "
            }
        }
    }

    private fun runEnable(logLevel: Int) {
        try {
            sdkInstance.logger.log {
                "$tag enableDebuggerLogs(): logLevel = $logLevel"
            }
            // debugger stays enabled for two hours
            val config = DebuggerConfig(
                logLevel = logLevel,
                enable = true,
                expiryTime = TimeUtils.currentTimeMillis() + 7200000L
            )
            // Each enable stores a new debugger ID, then saves the config, then syncs logs before
            // posting the new state.
            repository.saveDebuggerId(createDebuggerId())
            repository.saveConfig(config)
            repository.syncLogs()
            this._configLiveData.postValue(config)
            _debuggerState.postValue(DebuggerState.ENABLED)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag enableDebuggerLogs(): "
            }
        }
    }

    private fun runInit() {
        try {
            sdkInstance.logger.log {
                "$tag init(): "
            }
            val config = repository.getConfig()
            // Only a config that passes the validity check at the current time leaves storage as
            // it is and posts ENABLED straight away.
            if (ConfigUtils.isValid(config, TimeUtils.currentTimeMillis())) {
                _debuggerState.postValue(DebuggerState.ENABLED)
            } else {
                // This queues another task instead of running inline, so the config posted below
                // is still the stored one until runEnable posts its own.
                enableDebugger(logLevel)
            }
            this._configLiveData.postValue(config)
            this._lastSyncLiveData.postValue(repository.getLastSync())
            this._expiryLiveData.postValue(repository.getExpiry())
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag init(): "
            }
        }
    }

    /**
     * Resets the expiry timer of the debugger config with the given log level.
     */
    private fun runUpdateExpiry(logLevel: Int) {
        try {
            sdkInstance.logger.log {
                "$tag updateDebuggerExpiry(): "
            }
            // Same window as runEnable: now plus 7,200,000 ms, which is two hours.
            val newExpiry = TimeUtils.currentTimeMillis() + 7200000L
            // Update UI immediately
            _configLiveData.postValue(
                DebuggerConfig(
                    logLevel = logLevel,
                    enable = true,
                    expiryTime = newExpiry
                )
            )
            // Then persist to storage
            if (_configLiveData.value != null) {
                repository.saveConfig(
                    DebuggerConfig(
                        logLevel = logLevel,
                        enable = true,
                        expiryTime = newExpiry
                    )
                )
                repository.saveDebuggerId(createDebuggerId())
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag updateDebuggerExpiry(): "
            }
        }
    }

    /**
     * The result looks like "<millis>-<uuid>", with the creation time in milliseconds before the
     * first dash.
     */
    fun createDebuggerId(): String {
        // add the time with debugger uuid
        val timestamp = TimeUtils.currentTimeMillis()
        return timestamp.toString() + "-" + UUID.randomUUID().toString()
    }
}
