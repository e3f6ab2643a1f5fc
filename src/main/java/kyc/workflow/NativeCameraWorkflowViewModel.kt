/*
 * A ViewModel, so its values outlive configuration changes for the activity and the fragments that
 * share it. Setters store what the gateway sent, including null, and the read-only properties and
 * functions expose the same fields.
 */
package kyc.workflow

import android.net.Uri
import androidx.lifecycle.ViewModel
import com.torvenor.kyc_native_camera.model.NativeCameraTorvenorStateObject
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import `in`.torvenor.sdk.gateway.model.TorvenorTheme

/**
 * State of one native capture, shared by the activity and its fragments: what NativeCameraActivity
 * received from the gateway, and the Uri of the photo or video captured so far.
 */
class NativeCameraWorkflowViewModel : ViewModel() {
    private var theme: TorvenorTheme? = null
    private var state: TorvenorNativeCameraState? = null
    private var acceptTypes: Array<String>? = null
    /**
     * False until setCaptureEnabled is called; isSelfie reads it.
     */
    private var captureEnabled = false

    /**
     * Read and written directly; capturedUri returns this same value.
     */
    var mediaFileUri: Uri? = null
    /**
     * Public and mutable, with no setter function, unlike the private fields above.
     */
    var stateObject: NativeCameraTorvenorStateObject? = null

    /**
     * Same field as captureState.
     */
    val cameraState: TorvenorNativeCameraState?
        get() = state

    /** The accepted MIME types (the gateway's acceptType). */
    val fileTypes: Array<String>?
        get() = acceptTypes

    /** Capture straight from the camera (the gateway's captureEnabled), without the source dialog. */
    val isSelfie: Boolean
        get() = captureEnabled

    fun setTheme(theme: TorvenorTheme?) {
        this.theme = theme
    }

    fun setCameraState(cameraState: TorvenorNativeCameraState?) {
        state = cameraState
    }

    fun setAcceptTypes(acceptTypes: Array<String>?) {
        this.acceptTypes = acceptTypes
    }

    fun setCaptureEnabled(captureEnabled: Boolean) {
        this.captureEnabled = captureEnabled
    }

    fun capturedUri(): Uri? = mediaFileUri

    fun captureState(): TorvenorNativeCameraState? = state
}
