/*
 * Reads the video-preview screen's arguments out of a Bundle. The recorded file's URI is required,
 * while the OTP and its mode may be absent. The URI is read with the typed API on newer Android
 * versions.
 */
package navargs

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.navigation.NavArgs

/** Arguments of the workflow's video-preview destination: the recorded file and the OTP shown with it. */
data class VideoPreviewFragmentArgs(val fileUri: Uri, val otp: String?, val otpMode: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoPreviewFragmentArgs {
            bundle.classLoader = VideoPreviewFragmentArgs::class.java.classLoader
            // On Android 13 (TIRAMISU) and later the typed getParcelable is used; older versions
            // fall back to the untyped call.
            val fileUri: Uri? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    bundle.getParcelable("fileUri", Uri::class.java)
                } else {
                    @Suppress("DEPRECATION") bundle.getParcelable("fileUri")
                }
            // A missing fileUri makes requireNotNull throw IllegalArgumentException, while otp and
            // otpMode simply stay null.
            return VideoPreviewFragmentArgs(
                requireNotNull(fileUri) { "Argument \"fileUri\" is marked as non-null but was passed a null value." },
                bundle.getString("otp"),
                bundle.getString("otpMode"),
            )
        }
    }
}
