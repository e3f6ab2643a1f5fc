/*
 * Methods marked @JavascriptInterface are called from the page's script on a WebView background
 * thread. The state setters wrap the page's strings in state objects and store them directly,
 * actions that touch the UI are posted to the main looper, and getUpiApps answers on the calling
 * thread.
 */
package `in`.torvenor.sdk.kyc.workflow.interfaces

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import bridge.WorkflowCallback
import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import `in`.torvenor.sdk.gateway.viewmodel.TorvenorViewModel
import torvenor.kyc.state.KycStateViewModel

/**
 * JavaScript interface "androidKycListener" of the workflow page: keeps the page's workflow and camera
 * state and hands the page's requests to the workflow screen on the main thread.
 */
class AndroidKycListener(
    val stateViewModel: KycStateViewModel,
    val torvenorViewModel: TorvenorViewModel,
    val callback: WorkflowCallback
) {
    /**
     * Main-looper handler, so WorkflowCallback's UI actions run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun setCurrentState(state: String) {
        val stateObject = NativeCameraTorvenorStateObject(state)
        stateViewModel.torvenorState = stateObject
        // the toolbar's FAQ and close broadcasts carry this state to the host
        torvenorViewModel.currentState.set(stateObject)
    }

    @JavascriptInterface
    fun setCameraState(cameraObject: String) {
        stateViewModel.cameraState = TorvenorNativeCameraState(cameraObject)
    }

    @JavascriptInterface
    fun onWorkflowClosed(code: Int, lastState: String) {
        // Posted, so this returns to the page at once and the callback runs later, in order with
        // other posts.
        mainHandler.post { callback.onWorkflowClosed(code, lastState) }
    }

    @JavascriptInterface
    fun onWorkflowSuccess() {
        mainHandler.post { callback.onWorkflowSuccess() }
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        mainHandler.post { callback.openUrl(url) }
    }

    @JavascriptInterface
    fun launchUpiApp(packageName: String, intentUrl: String) {
        mainHandler.post { callback.launchUpiApp(packageName, intentUrl) }
    }

    @JavascriptInterface
    fun getUpiApps(intentUrl: String): String? {
        // Not posted: the page needs the return value, which a posted task could not hand back, so
        // the callback runs on the JavaScript thread.
        return callback.getUpiApps(intentUrl)
    }
}
