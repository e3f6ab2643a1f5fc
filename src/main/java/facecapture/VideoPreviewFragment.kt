/*
 * Plays back the recorded media file, taken from the view model's URI, in a VideoView with a
 * play/pause button, a seek bar, and elapsed and total time labels; a main-thread loop refreshes
 * these once a second after the video is prepared. Continue or Back replace this fragment with
 * FaceVideoFragment in R.id.container. Confirm puts the URI and the module name into a result
 * Intent and finishes the activity. startProgressUpdates creates the shared handler, and
 * stopProgressUpdates clears its queued ticks before the fragment is left and when the view is
 * destroyed.
 */
package facecapture

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import databinding.VideoPreviewBinding
import kyc.base.BaseActivity
import resources.R
import `in`.torvenor.sdk.gateway.enums.ModuleType
import mlviewmodel.MlCameraViewModel

class VideoPreviewFragment : Fragment() {

    private lateinit var mlCameraWorkFlowViewModel: MlCameraViewModel
    private lateinit var torvenorPreviewVideoBinding: VideoPreviewBinding

    private lateinit var host: BaseActivity
    private lateinit var backCallback: OnBackPressedCallback
    lateinit var handler: Handler
    private lateinit var runnable: Runnable
    /**
     * Playback position in milliseconds, set both by the progress loop and by seek-bar releases.
     */
    var currentPosition: Double = 0.0
    private var duration: Double = 0.0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mlCameraWorkFlowViewModel = ViewModelProvider(requireActivity()).get(MlCameraViewModel::class.java)
        // Fails with an exception if the fragment is detached or the activity is not a
        // BaseActivity.
        this.host = (activity as BaseActivity?)!!
        this.torvenorPreviewVideoBinding = VideoPreviewBinding.inflate(inflater, container, false)
        setupViews()
        // Goes to the same destination as Continue; the progress loop is then stopped by
        // onDestroyView when this view is torn down.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isEnabled = true
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.container, FaceVideoFragment())
                    .commit()

            }

        }
        // The view is the lifecycle owner here, so this callback goes when this fragment is
        // replaced.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backCallback)

        return torvenorPreviewVideoBinding.root
    }

    fun setupViews() {
        torvenorPreviewVideoBinding.mlTimer.visibility = View.GONE
        torvenorPreviewVideoBinding.mlTitle.visibility = View.VISIBLE

        // The timer and OTP label appear only when the current action has a non-empty otp and its
        // type is not "otp_none"; a null action or otp makes the check false.
        if (mlCameraWorkFlowViewModel.currentAction()?.otp?.isNotEmpty() == true) {
            if (mlCameraWorkFlowViewModel.currentAction()?.type != "otp_none") {
                torvenorPreviewVideoBinding.mlTimer.visibility = View.VISIBLE

                torvenorPreviewVideoBinding.mlOtp.text =
                    "OTP ${mlCameraWorkFlowViewModel.currentAction()?.otp ?: ""}"
            }

        }

        setupVideo()
        torvenorPreviewVideoBinding.mlContinue.setOnClickListener {
            onContinueClicked(it)
        }
        torvenorPreviewVideoBinding.mlPlayPause.setOnClickListener {
            onPlayPauseClicked(it)
        }
        torvenorPreviewVideoBinding.mlConfirm.setOnClickListener {
            onConfirmClicked(it)
        }
    }

    fun setupVideo() {

        torvenorPreviewVideoBinding.mlVideoView.setVideoURI(mlCameraWorkFlowViewModel.getMediaFileUri())
        torvenorPreviewVideoBinding.mlVideoView.setOnCompletionListener {
            onPlaybackCompleted(it)
        }
        // Progress tracking starts only once preparation is done, because duration is not known
        // before then; playback itself waits for the play button.
        torvenorPreviewVideoBinding.mlVideoView.setOnPreparedListener {
            onVideoPrepared(it)
        }
    }

    /**
     * Restores the play icon so that the next toggle calls start, since the video is no longer
     * playing.
     */
    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer) {
        // Called when playback is completed
        torvenorPreviewVideoBinding.mlPlayPause.setImageResource(R.drawable.ml_ic_play)
    }

    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        // Called when the video is prepared
        startProgressUpdates()

    }

    private fun onContinueClicked(view: View?) {
        // Stops the loop first so that no tick touches this fragment's views after the
        // transaction.
        stopProgressUpdates()
        requireActivity().supportFragmentManager.beginTransaction()
            .replace(R.id.container, FaceVideoFragment())
            .commit()
    }

    private fun onPlayPauseClicked(view: View?) {
        togglePlayback()
    }

    private fun onConfirmClicked(view: View?) {
        // Stops the loop before the activity is finished.
        stopProgressUpdates()
        returnResult()
    }


    /**
     * Seek bar units are milliseconds: a duration of 95000 gives an end label of "01:35" and a max
     * of 95000.
     */
    fun startProgressUpdates() {
        currentPosition = torvenorPreviewVideoBinding.mlVideoView.currentPosition.toDouble()
        duration = torvenorPreviewVideoBinding.mlVideoView.duration.toDouble()
        torvenorPreviewVideoBinding.mlEndTime.text =
            MediaTime.formatDuration(duration.toLong())

        torvenorPreviewVideoBinding.mlStartTime.text =
            MediaTime.formatDuration(currentPosition.toLong())
        torvenorPreviewVideoBinding.mlProgressBar.max = duration.toInt()
        // A loop from an earlier preparation stops before the new one starts.
        stopProgressUpdates()
        // A fresh handler is made on each call, and stopProgressUpdates has already cleared the
        // previous one's queue.
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                try {
                    // Each tick posts itself again after 1000 ms, so the loop keeps running until
                    // removeCallbacksAndMessages clears it; a position of 61500 shows as "01:01".
                    currentPosition = torvenorPreviewVideoBinding.mlVideoView.currentPosition.toDouble()
                    torvenorPreviewVideoBinding.mlProgressBar.progress = currentPosition.toInt()
                    torvenorPreviewVideoBinding.mlStartTime.text =
                        MediaTime.formatDuration(currentPosition.toLong())

                    handler.postDelayed(this, 1000)
                } catch (ex: IllegalStateException) {
                    ex.printStackTrace()
                }
            }
        }
        // The first tick runs one second later; until then the labels set above remain.
        handler.postDelayed(runnable, 1000)
        torvenorPreviewVideoBinding.mlProgressBar.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            // Seeking happens only when the touch is released, and the millisecond progress is
            // passed straight to seekTo.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                currentPosition = seekBar.progress.toDouble()
                torvenorPreviewVideoBinding.mlVideoView.seekTo(currentPosition.toInt())
            }
        })
    }


    fun togglePlayback() {
        // Pausing and resuming keep the current position, and the icon always shows the action the
        // next tap will take.
        if (torvenorPreviewVideoBinding.mlVideoView.isPlaying) {
            torvenorPreviewVideoBinding.mlVideoView.pause()
            torvenorPreviewVideoBinding.mlPlayPause.setImageResource(R.drawable.ml_ic_play)

        } else {
            torvenorPreviewVideoBinding.mlVideoView.start()
            torvenorPreviewVideoBinding.mlPlayPause.setImageResource(R.drawable.ml_ic_pause)

        }
    }

    override fun onDestroyView() {
        // Cleared before super so that no queued tick runs against a destroyed view.
        stopProgressUpdates()
        super.onDestroyView()
    }

    /**
     * The handler is assigned only in startProgressUpdates, once the video has been prepared.
     */
    fun stopProgressUpdates() {
        if (::handler.isInitialized) handler.removeCallbacksAndMessages(null)
    }

    fun returnResult() {
        // Set result and finish the activity
        mlCameraWorkFlowViewModel.getMediaFileUri()?.let {
            val resultIntent = Intent().apply {
                putExtra("mediaFileUri", it)
                putExtra("module", ModuleType.KYC_ML.toString())
            }

            requireActivity().setResult(Activity.RESULT_OK, resultIntent)
            requireActivity().finish()
        }
    }
}
