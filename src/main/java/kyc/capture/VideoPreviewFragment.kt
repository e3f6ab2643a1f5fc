/*
 * Shows a recorded capture for review before it is handed back to the calling activity.
 * onCreateView reads the captured uri, OTP and type from the activity-scoped
 * NativeCameraWorkflowViewModel, then bindViews wires the controls and setupVideoPlayer loads the
 * video. Once the player is prepared, initPlayerUi fills in the times and seek bar and starts a
 * one-second refresh loop on a main-thread handler. Retake swaps in MediaCaptureFragment and
 * submit returns the uri as the activity result; both, and onDestroyView, first stop the refresh
 * loop through stopProgressUpdates.
 */
package kyc.capture

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.util.time.DurationFormatter
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import kyc.base.BaseActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import kyc.R
import kyc.workflow.NativeCameraWorkflowViewModel

class VideoPreviewFragment : Fragment() {

    private lateinit var activity: BaseActivity

    private lateinit var imagePreview: ImageView
    private lateinit var imagePlay: ImageView
    private lateinit var retakeVideo: TextView
    private lateinit var submitVideo: TextView
    private lateinit var videoView: VideoView
    private lateinit var txtTotalTime: TextView
    private lateinit var txtCurrentTime: TextView
    private lateinit var txtPrevOtpTorvenor: TextView
    private lateinit var torvenorLnrPrevOtp: LinearLayout
    private lateinit var playerSeekbar: SeekBar
    private lateinit var previewLayout: LinearLayout

    /**
     * Set only by loadCaptureState; it must hold a uri before setupVideoPlayer reads it, or the
     * lateinit access throws.
     */
    private lateinit var filePath: Uri
    /**
     * Milliseconds, as reported by VideoView once prepared.
     */
    private var duration: Double = 0.toDouble()
    var currentPosition: Double = 0.toDouble()
    lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private var otp: String? = null
    private var verificationType: String? = null
    private lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        activity = getActivity() as BaseActivity
        // Scoped to the host activity, so every fragment of the same activity gets the same
        // instance.
        nativeCameraWorkflowViewModel = ViewModelProvider(requireActivity())[NativeCameraWorkflowViewModel::class.java]
        val view = inflater.inflate(R.layout.video_preview, container, false)
        // Must run before bindViews, which reads otp and verificationType and passes filePath to
        // the player.
        loadCaptureState()
        bindViews(view)
        return view
    }

    fun loadCaptureState() {
        // A null uri leaves filePath unchanged.
        nativeCameraWorkflowViewModel.capturedUri()?.let { filePath = it }
        otp = nativeCameraWorkflowViewModel.captureState()?.otp
        verificationType = nativeCameraWorkflowViewModel.captureState()?.type
    }

    fun bindViews(view: View) {
        imagePreview = view.findViewById(R.id.imagePreview)
        imagePlay = view.findViewById(R.id.imagePlay)
        retakeVideo = view.findViewById(R.id.retakeVideo)
        submitVideo = view.findViewById(R.id.submitVideo)
        videoView = view.findViewById(R.id.videoView)
        playerSeekbar = view.findViewById(R.id.playerSeekbar)
        txtCurrentTime = view.findViewById(R.id.txtCurrentTime)
        txtTotalTime = view.findViewById(R.id.txtTotalTime)
        previewLayout = view.findViewById(R.id.previewLayout)
        txtPrevOtpTorvenor = view.findViewById(R.id.txtPrevOtpTorvenor)
        torvenorLnrPrevOtp = view.findViewById(R.id.torvenorLnrPrevOtp)
        // Hidden by default and shown below only when the OTP condition holds.
        torvenorLnrPrevOtp.visibility = View.GONE
        imagePreview.visibility = View.VISIBLE

        // The OTP is shown only when one was issued and the type is not "otp_none"
        if (otp != null && otp!!.isNotEmpty() && verificationType != "otp_none") {
            torvenorLnrPrevOtp.visibility = View.VISIBLE
            txtPrevOtpTorvenor.text = "OTP $otp"
        }
        setupVideoPlayer()
        retakeVideo.setOnClickListener {
            // Stops the refresh loop before this fragment's views are replaced.
            stopProgressUpdates()
            requireActivity().supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, MediaCaptureFragment()).commit()
        }
        imagePlay.setOnClickListener { togglePlayback() }
        submitVideo.setOnClickListener {
            stopProgressUpdates()
            submitResult()
        }
    }

    fun setupVideoPlayer() {
        // Preparation happens asynchronously, so the time fields and seek bar are filled only in
        // the prepared callback.
        videoView.setVideoURI(filePath)
        // Resets the icon after playback ends; isPlaying is then false, so the next tap calls
        // start again.
        videoView.setOnCompletionListener { imagePlay.setImageResource(R.drawable.ic_play) }
        videoView.setOnPreparedListener { initPlayerUi() }
    }

    fun initPlayerUi() {
        currentPosition = videoView.currentPosition.toDouble()
        duration = videoView.duration.toDouble()
        txtTotalTime.text = DurationFormatter.formatDuration(duration.toLong())
        txtCurrentTime.text = DurationFormatter.formatDuration(currentPosition.toLong())
        // The seek bar works in milliseconds, so progress equals playback position: a 12500 ms
        // clip gives max 12500, and releasing the thumb at 6000 seeks to 6 s.
        playerSeekbar.max = duration.toInt()

        // A loop from an earlier preparation stops before the new one starts.
        stopProgressUpdates()
        handler = Handler(Looper.getMainLooper())
        // Refreshes the seek bar and the current time once a second
        runnable = object : Runnable {
            override fun run() {
                try {
                    currentPosition = videoView.currentPosition.toDouble()
                    playerSeekbar.progress = currentPosition.toInt()
                    txtCurrentTime.text = DurationFormatter.formatDuration(currentPosition.toLong())
                    // Each run schedules the next, which keeps the loop going.
                    handler.postDelayed(this, 1000)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        // The first refresh comes one second after preparation, and the loop repeats until
        // stopProgressUpdates clears the handler, at the latest when the view is destroyed.
        handler.postDelayed(runnable, 1000)

        playerSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Seeking happens only when the thumb is released, not on every change during a drag.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                currentPosition = seekBar.progress.toDouble()
                videoView.seekTo(currentPosition.toInt())
            }
        })
    }

    fun togglePlayback() {
        // The icon always shows the action the next tap will take.
        if (videoView.isPlaying) {
            videoView.pause()
            imagePlay.setImageResource(R.drawable.ic_play)
        } else {
            videoView.start()
            imagePlay.setImageResource(R.drawable.ic_pause)
        }
    }

    fun submitResult() {
        // Reads the uri again from the view model rather than using filePath; when it is null,
        // nothing is returned and the activity stays open.
        nativeCameraWorkflowViewModel.capturedUri()?.let { uri ->
            val intent = Intent().apply {
                putExtra("mediaFileUri", uri)
                // Tags the result so the receiver can tell which module produced it.
                putExtra("module", ModuleType.KYC_NATIVE.toString())
            }
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        // Stopped before the views go away so no queued refresh touches them afterwards.
        stopProgressUpdates()
        super.onDestroyView()
    }

    fun stopProgressUpdates() {
        // The handler exists only once the video has been prepared
        if (::handler.isInitialized) {
            // A null token removes every pending callback and message on this handler, including
            // the queued refresh.
            handler.removeCallbacksAndMessages(null)
        }
    }
}
