package torvenor.kyc.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState

/**
 * [KycStateViewModel] manages the UI state and state objects for both document workflow and camera.
 *
 * This class demonstrates how to use [ViewModel] to retain NativeCameraTorvenorStateObject and TorvenorNativeCameraState.
 */
class KycStateViewModel : ViewModel() {
    /**
     * Held in the ViewModel so the workflow state outlives activity recreation; it stays null
     * until the screen assigns it.
     */
    var torvenorState: NativeCameraTorvenorStateObject? = null
    var cameraState: TorvenorNativeCameraState? = null

    // necessary boilerplate to create a simple [ViewModel] with no args to its constructor and no extras
    companion object {
        val factory: ViewModelProvider.Factory =
                object : ViewModelProvider.Factory {
                    // Ignores modelClass and extras, so the unchecked cast holds only when
                    // KycStateViewModel is the class requested.
                    override fun <T : ViewModel> create(
                        modelClass: Class<T>,
                        extras: CreationExtras
                    ): T {
                        // create KycStateViewModel
                        return KycStateViewModel() as T
                    }
                }
    }
}
