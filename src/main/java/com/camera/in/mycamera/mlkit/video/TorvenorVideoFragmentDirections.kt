/*
 * Builds the NavDirections for the capture-to-preview action. A private Action pairs the action id
 * with a bundle holding fileUri, otp and otpMode, so callers never write the argument keys by
 * hand; otp and otpMode are stored even when null.
 */
package com.camera.`in`.mycamera.mlkit.video

import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import res.R

/** The workflow graph's action from the video-capture screen to its preview. */
class TorvenorVideoFragmentDirections private constructor() {
    private class Action(override val actionId: Int, override val arguments: Bundle) : NavDirections

    companion object {
        fun actionVideoCaptureFragmentToVideoPreviewFragment(fileUri: Uri, otp: String?, otpMode: String?): NavDirections =
            Action(
                R.id.action_videoCaptureFragment_to_videoPreviewFragment,
                bundleOf("fileUri" to fileUri, "otp" to otp, "otpMode" to otpMode),
            )
    }
}
