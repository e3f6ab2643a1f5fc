/*
 * Reads the video-capture screen's arguments out of a Bundle. Each key is read into the
 * constructor parameter of the same name, so the key names must stay in step with the code that
 * writes them. Missing keys fall back to defaults instead of failing.
 */
package navargs

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * Arguments of the workflow's video-capture destination, under the keys that
 * WorkflowFragmentDirections.actionToVideoCapture writes.
 */
data class VideoCaptureFragmentArgs(
    val lensFacing: Int,
    val modelName: String?,
    val otpMode: String?,
    val otpTitle: String?,
    val otpTextMsg: String?,
    val otpAudioMsg: String?,
    val timeLimit: Int,
    val buttonMsg: String?,
    val smallInstruction: String?,
    val userInstructions: Array<String>?,
    val instruction: String?,
    val instructionType: String?,
    val instructionTitle: String?,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): VideoCaptureFragmentArgs {
            // The class loader is set before any read, so values unparcelled from the bundle are
            // loaded with this class's loader.
            bundle.classLoader = VideoCaptureFragmentArgs::class.java.classLoader
            // Missing keys never throw. lensFacing becomes 0, timeLimit becomes 10, and the
            // strings and the instruction array become null. Arguments are positional, so this
            // order must match the constructor.
            return VideoCaptureFragmentArgs(
                bundle.getInt("lensFacing"),
                bundle.getString("modelName"),
                bundle.getString("otpMode"),
                bundle.getString("otpTitle"),
                bundle.getString("otpTextMsg"),
                bundle.getString("otpAudioMsg"),
                bundle.getInt("timeLimit", 10),
                bundle.getString("buttonMsg"),
                bundle.getString("smallInstruction"),
                bundle.getStringArray("userInstructions"),
                bundle.getString("instruction"),
                bundle.getString("instructionType"),
                bundle.getString("instructionTitle"),
            )
        }
    }
}
