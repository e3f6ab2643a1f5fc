/*
 * Drives DebuggerViewModel, built through its factory with log level 3, against the repository the
 * provider hands out for the same SdkInstance. The model's updates arrive asynchronously, so
 * awaitMain keeps idling the main looper until a condition holds. Each test uses its own instance
 * id so that configs stored by one do not reach the other.
 */
package debugger

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import config.DebuggerConfig
import model.InstanceMeta
import model.SdkInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import provider.DebuggerRepositoryProvider
import state.DebuggerState

@RunWith(RobolectricTestRunner::class)
class DebuggerViewModelTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun awaitMain(condition: () -> Boolean) {
        // It tries up to 200 rounds of idle followed by a 10 ms sleep, about two seconds, before
        // the test fails.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    /**
     * Each call uses a fresh ViewModelStore, so the provider always creates a new model.
     */
    private fun viewModel(sdkInstance: SdkInstance): DebuggerViewModel =
        ViewModelProvider(ViewModelStore(), DebuggerViewModelFactory(3, sdkInstance, context))[DebuggerViewModel::class.java]

    @Test
    fun initEnablesForTwoHoursThenUpdateAndDisable() {
        val sdkInstance = SdkInstance(InstanceMeta("debugger-a"))
        val start = System.currentTimeMillis()
        val model = viewModel(sdkInstance)

        awaitMain { model.debuggerState.value == DebuggerState.ENABLED && model.configLiveData.value != null }
        val enabled = model.configLiveData.value!!
        assertEquals(3, enabled.logLevel)
        // 7,200,000 ms is two hours. Bounding by the clock before and after init pins the expiry
        // to two hours from when init ran.
        assertTrue(enabled.expiryTime in start + 7_200_000L..System.currentTimeMillis() + 7_200_000L)
        val repository = DebuggerRepositoryProvider.provide(context, sdkInstance)
        assertEquals(enabled, repository.getConfig())
        assertTrue(repository.getLastSync() >= start)

        model.updateDebuggerExpiry(5)
        awaitMain { model.configLiveData.value?.logLevel == 5 }
        awaitMain { repository.getConfig()?.logLevel == 5 }

        // Disabling resets the LiveData to DebuggerConfig.disabled(), deletes the stored config
        // and sets the last sync back to -1.
        model.disableDebugger()
        awaitMain { model.debuggerState.value == DebuggerState.DISABLED }
        assertEquals(DebuggerConfig.disabled(), model.configLiveData.value)
        assertEquals(null, repository.getConfig())
        assertEquals(-1L, repository.getLastSync())
    }

    @Test
    fun initKeepsAStoredValidConfigAndFactoryRefusesOtherModels() {
        val sdkInstance = SdkInstance(InstanceMeta("debugger-b"))
        // Log level 2, expiring a minute from now. Since it is still valid, init keeps it instead
        // of writing a new two-hour config.
        val stored = DebuggerConfig(2, true, System.currentTimeMillis() + 60_000L)
        DebuggerRepositoryProvider.provide(context, sdkInstance).saveConfig(stored)

        val model = viewModel(sdkInstance)
        awaitMain { model.debuggerState.value == DebuggerState.ENABLED && model.expiryLiveData.value != null }
        assertEquals(stored, model.configLiveData.value)
        assertEquals(stored.expiryTime, model.expiryLiveData.value)

        class OtherModel : ViewModel()
        // Asking the factory for any other ViewModel class, here OtherModel, throws
        // UnsupportedOperationException.
        val refused = runCatching { DebuggerViewModelFactory(3, sdkInstance, context).create(OtherModel::class.java) }
        assertTrue(refused.exceptionOrNull() is UnsupportedOperationException)
    }
}
