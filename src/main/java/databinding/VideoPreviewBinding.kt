/*
 * Binds the video-preview layout. inflate builds the view tree, then the private constructor
 * resolves the timer, texts, play and pause control, video view, time labels and seek bar once, as
 * typed fields. Every lookup runs while the binding is constructed, so a layout missing any id
 * fails at once with IllegalArgumentException.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import resources.R

/** View binding of layout ml_video_preview. */
class VideoPreviewBinding private constructor(private val rootView: View) : androidx.viewbinding.ViewBinding {
    val mlTimer: LinearLayout = rootView.requireViewById(R.id.ml_timer)
    val mlTitle: TextView = rootView.requireViewById(R.id.ml_title)
    val mlOtp: TextView = rootView.requireViewById(R.id.ml_otp)
    val mlContinue: TextView = rootView.requireViewById(R.id.ml_continue)
    val mlPlayPause: ImageView = rootView.requireViewById(R.id.ml_play_pause)
    val mlConfirm: TextView = rootView.requireViewById(R.id.ml_confirm)
    val mlVideoView: VideoView = rootView.requireViewById(R.id.ml_video_view)
    val mlStartTime: TextView = rootView.requireViewById(R.id.ml_start_time)
    val mlEndTime: TextView = rootView.requireViewById(R.id.ml_end_time)
    val mlProgressBar: SeekBar = rootView.requireViewById(R.id.ml_progress_bar)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VideoPreviewBinding {
            // The parent only supplies layout params here; the root is attached on the next line,
            // and only when asked and a parent exists.
            val root = inflater.inflate(R.layout.ml_video_preview, parent, false)
            if (attachToParent) parent?.addView(root)
            return VideoPreviewBinding(root)
        }
    }
}
