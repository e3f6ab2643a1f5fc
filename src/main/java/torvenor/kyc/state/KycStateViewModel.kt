package torvenor.kyc.state

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import `in`.torvenor.sdk.kyc.workflow.TorvenorCameraStateObject
import `in`.torvenor.sdk.kyc.workflow.TorvenorStateObject

/**
 * [KycStateViewModel] manages the UI state and state objects for both document workflow and camera.
 *
 * This class demonstrates how to use [ViewModel] to retain TorvenorStateObject and TorvenorCameraStateObject.
 */
class KycStateViewModel : ViewModel() {
    /**
     * Held in the ViewModel so the workflow state outlives activity recreation; it stays null
     * until the screen assigns it.
     */
    var torvenorState: TorvenorStateObject? = null
    var cameraState: TorvenorCameraStateObject? = null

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
