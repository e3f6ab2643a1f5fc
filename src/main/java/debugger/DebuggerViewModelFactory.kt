/*
 * Builds DebuggerViewModel instances for a ViewModelProvider, handing each one a repository made
 * from the application context and the given SDK instance. Any other model class, or a failure
 * while building, goes on to the default create.
 */
package debugger

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import model.SdkInstance
import provider.DebuggerRepositoryProvider

/**
 * Factory for creating [DebuggerViewModel]
 */
internal class DebuggerViewModelFactory(
    private val logLevel: Int,
    private val sdkInstance: SdkInstance,
    private val context: Context,
) : ViewModelProvider.Factory {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModelFactory"

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            if (modelClass.isAssignableFrom(DebuggerViewModel::class.java)) {
                // The repository gets the application context rather than the caller's context,
                // which may be an activity.
                val appContext = context.applicationContext
                val repository = DebuggerRepositoryProvider.provide(
                    appContext,
                    sdkInstance
                )
                return DebuggerViewModel(
                    logLevel = logLevel,
                    sdkInstance = sdkInstance,
                    repository = repository
                ) as T
            }
        } catch (t: Throwable) {
            // A failure while building the repository or ViewModel is only logged, and control
            // falls through to the default create.
            sdkInstance.logger.log(1, t) {
                "$tag create(): "
            }
        }
        // Reached for any class not assignable from DebuggerViewModel, or after a logged failure.
        return super.create(modelClass)
    }
}
