/*
 * Holds the launch options of the camera screen and the URI of the video recorded there, so they
 * survive configuration changes. Each value has a plain setter and getter. resetState clears only
 * the recorded video.
 */
package mlviewmodel

import android.net.Uri
import androidx.lifecycle.ViewModel
import `in`.torvenor.sdk.gateway.model.TorvenorTheme
import kyc.action.KycAction

/** What MlCameraActivity was started with, and the video recorded in it. */
class MlCameraViewModel : ViewModel() {
    private var theme: TorvenorTheme? = null
    private var cameraAction: KycAction? = null
    private var acceptTypes: Array<String>? = null
    /**
     * Capture is allowed until a caller turns it off.
     */
    private var captureEnabled = true
    private var mediaFileUri: Uri? = null

    fun setTheme(theme: TorvenorTheme?) {
        this.theme = theme
    }

    fun setCameraAction(action: KycAction?) {
        cameraAction = action
    }

    fun currentAction(): KycAction? = cameraAction

    fun setAcceptTypes(acceptTypes: Array<String>?) {
        this.acceptTypes = acceptTypes
    }

    fun getAcceptTypes(): Array<String>? = acceptTypes

    fun setCaptureEnabled(captureEnabled: Boolean) {
        this.captureEnabled = captureEnabled
    }

    fun isCaptureEnabled(): Boolean = captureEnabled

    /**
     * The URI stored here is what getMediaFileUri returns later.
     */
    fun setVideoUri(uri: Uri?) {
        mediaFileUri = uri
    }

    fun getMediaFileUri(): Uri? = mediaFileUri

    /** Forgets the recorded video. */
    fun resetState() {
        // Theme, action, accept types and the capture flag are left unchanged.
        mediaFileUri = null
    }
}
