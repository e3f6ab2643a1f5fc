/*
 * Binds the video-capture screen's layout. inflate builds the view tree, and the private
 * constructor looks up every child once and keeps it as a typed field, so screen code reads views
 * without searching. The lookups run eagerly, in declaration order, while the binding is
 * constructed, and getRoot returns the inflated root unchanged.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.viewbinding.ViewBinding
import com.torvenor.kyc_ml.visionProcessor.utils.TorvenorGraphicOverlay
import resources.R

/** View binding of layout video_fragment. */
class VideoFragmentBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * requireViewById needs API level 28 and throws IllegalArgumentException when the id is
     * absent. A layout that lacks any of these views therefore fails here, at binding, rather than
     * at first use. A view of another type fails the cast to the field's type.
     */
    val previewView: PreviewView = rootView.requireViewById(R.id.preview_view)
    val mlCameraGraphicOverlay: TorvenorGraphicOverlay = rootView.requireViewById(R.id.ml_camera_graphic_overlay)
    val chronometer: Chronometer = rootView.requireViewById(R.id.chronometer)
    val maxDurationText: TextView = rootView.requireViewById(R.id.max_duration_text)
    val titleText: TextView = rootView.requireViewById(R.id.title_text)
    val subtitleText: TextView = rootView.requireViewById(R.id.subtitle_text)
    val descriptionText: TextView = rootView.requireViewById(R.id.description_text)
    val otpTitleText: TextView = rootView.requireViewById(R.id.otp_title_text)
    val otpValueText: TextView = rootView.requireViewById(R.id.otp_value_text)
    val instructionsText: TextView = rootView.requireViewById(R.id.instructions_text)
    val fullInstructionsText: TextView = rootView.requireViewById(R.id.full_instructions_text)
    val restartHintText: TextView = rootView.requireViewById(R.id.restart_hint_text)
    val startRecordingButton: ImageView = rootView.requireViewById(R.id.start_recording_button)
    val stopRecordingButton: ImageView = rootView.requireViewById(R.id.stop_recording_button)
    val showMoreButton: ImageView = rootView.requireViewById(R.id.show_more_button)
    val instructionImgUp: ImageView = rootView.requireViewById(R.id.instruction_img_up)
    val restartHintLayout: LinearLayout = rootView.requireViewById(R.id.restart_hint_layout)
    val otpLayout: LinearLayout = rootView.requireViewById(R.id.otp_layout)
    val faceFoundLayout: TextView = rootView.requireViewById(R.id.face_found_layout)
    val preFaceLayout: LinearLayout = rootView.requireViewById(R.id.pre_face_layout)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VideoFragmentBinding {
            // Inflating with the parent but without attaching lets the parent's layout params
            // apply to the root before it is added.
            val root = inflater.inflate(R.layout.video_fragment, parent, false)
            // Attaching is a separate step, so the binding is built either way. With a null parent
            // nothing is attached, even when attaching is asked for.
            if (attachToParent) parent?.addView(root)
            return VideoFragmentBinding(root)
        }
    }
}
