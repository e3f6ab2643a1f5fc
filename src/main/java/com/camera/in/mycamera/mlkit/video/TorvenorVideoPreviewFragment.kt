/*
 * Shows a recorded video from the navigation arguments for review, with play/pause, a seek bar,
 * elapsed and total time, and an optional OTP line. onCreateView loads the arguments before
 * binding views, because the binding step reads otp, otpMode and the file URI. Once the VideoView
 * is prepared, a main-looper Handler polls the playback position every second to move the seek bar
 * and the time label, and releasing the seek bar seeks the video. Retake and submit both stop
 * polling, post a "video_preview" fragment result and pop the back stack, and onDestroyView also
 * stops polling.
 */
package com.camera.`in`.mycamera.mlkit.video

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
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import kyc.base.BaseActivity
import facecapture.MediaTime
import navargs.VideoPreviewFragmentArgs
import res.R

class TorvenorVideoPreviewFragment : Fragment() {
    private val args: VideoPreviewFragmentArgs by navArgs()
    private lateinit var imagePreview: ImageView
    private lateinit var imagePlay: ImageView
    private lateinit var retake_video: TextView
    private lateinit var submit_video: TextView
    private lateinit var video_view: VideoView
    private lateinit var txt_total_time: TextView
    private lateinit var txt_current_time: TextView
    private lateinit var txt_prev_otp_torvenor: TextView
    private lateinit var torvenor_lnr_prev_otp: LinearLayout
    private lateinit var player_seekbar: SeekBar
    /**
     * Playback position in milliseconds as reported by VideoView; it is kept as a Double but
     * always truncated to Int or Long where it is used.
     */
    var currentPosition: Double = 0.0
    private var duration: Double = 0.0
    private lateinit var filePath: Uri
    private var otp: String? = null
    private var otpMode: String? = null
    /**
     * handler and runnable are assigned only in startProgressUpdates, so stopProgressUpdates must
     * check initialization before touching them.
     */
    lateinit var handler: Handler
    lateinit var runnable: Runnable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as BaseActivity?)!!
        val root = inflater.inflate(R.layout.fragment_video_preview, container, false)
        // Must run before bindViews, which reads otp and otpMode directly and filePath through
        // setupVideo.
        loadArguments()
        bindViews(root)
        return root
    }

    private fun loadArguments() {
        filePath = args.fileUri
        otp = args.otp
        otpMode = args.otpMode
    }

    private fun bindViews(root: View) {
        imagePreview = root.findViewById<ImageView>(R.id.imagePreview)!!
        imagePlay = root.findViewById<ImageView>(R.id.imagePlay)!!
        retake_video = root.findViewById<TextView>(R.id.retake_video)!!
        submit_video = root.findViewById<TextView>(R.id.submit_video)!!
        video_view = root.findViewById<VideoView>(R.id.video_view)!!
        player_seekbar = root.findViewById<SeekBar>(R.id.player_seekbar)!!
        txt_current_time = root.findViewById<TextView>(R.id.txt_current_time)!!
        txt_total_time = root.findViewById<TextView>(R.id.txt_total_time)!!
        txt_prev_otp_torvenor = root.findViewById<TextView>(R.id.txt_prev_otp_torvenor)!!

        torvenor_lnr_prev_otp = root.findViewById<LinearLayout>(R.id.torvenor_lnr_prev_otp)!!
        // The OTP row is shown only when otp is non-null and non-empty and otpMode is not
        // "otp_none". For example, otp "1234" with mode "otp_none" stays hidden.
        torvenor_lnr_prev_otp.visibility = View.GONE
        imagePreview.visibility = View.VISIBLE
        if (otp != null && otp!!.isNotEmpty() && otpMode != "otp_none") {
            torvenor_lnr_prev_otp.visibility = View.VISIBLE
            txt_prev_otp_torvenor.text = "OTP $otp"
        }
        setupVideo()
        // Retake button click listener
        retake_video.setOnClickListener {
            // Pending position ticks are cleared before leaving so they do not keep reading the
            // video view during navigation.
            stopProgressUpdates()
            // The receiver tells the outcomes apart by key: retake sends "retake" = true, and
            // submit sends "fileUri".
            setFragmentResult(
                "video_preview",
                bundleOf(
                    "retake" to true
                )
            )

            findNavController().popBackStack() // Navigate back
        }

        // Play/Pause button click listener
        imagePlay.setOnClickListener {
            togglePlayback()
        }

        // Submit button click listener
        submit_video.setOnClickListener {
            stopProgressUpdates()
            setFragmentResult(
                "video_preview",
                bundleOf(
                    "fileUri" to args.fileUri
                )
            )
            findNavController().popBackStack() // Navigate back
        }
    }

    private fun setupVideo() {
        video_view.setVideoURI(filePath)
        video_view.setOnCompletionListener {
            // Completion only resets the icon and does not restart playback.
            imagePlay.setImageResource(R.drawable.ic_play_circle) // Change play button to "play" icon
        }
        video_view.setOnPreparedListener {
            // VideoView reports a valid duration only after preparation, so the seek bar and total
            // time are set up here.
            startProgressUpdates() // Start updating progress once the video is prepared
        }
    }

    private fun startProgressUpdates() {
        currentPosition = video_view.currentPosition.toDouble()
        duration = video_view.duration.toDouble()
        txt_total_time.text = MediaTime.formatDuration(duration.toLong())
        txt_current_time.text = MediaTime.formatDuration(currentPosition.toLong())
        // The seek bar uses milliseconds as its unit. A 12,500 ms video gives max 12500, and
        // releasing the bar at 6250 seeks to 6.25 s.
        player_seekbar.max = duration.toInt()
        // Use Handler to update progress every second; a loop from an earlier preparation stops
        // first.
        stopProgressUpdates()
        // A fresh Handler is created on each preparation, and the previous one's callbacks were
        // removed just above.
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                try {
                    // Update currentPosition
                    currentPosition = video_view.currentPosition.toDouble()
                    player_seekbar.progress = currentPosition.toInt()
                    txt_current_time.text = MediaTime.formatDuration(currentPosition.toLong())
                    // Rescheduling happens inside the try, so if an IllegalStateException is
                    // thrown the loop stops until the next preparation.
                    handler.postDelayed(this, 1000) // Update every second
                } catch (e : IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
        // The first tick comes after one second; the labels set above cover the position before
        // that.
        handler.postDelayed(runnable, 1000)
        // Seekbar change listener to allow manual seeking
        player_seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Seeking happens only when the touch is released, so dragging does not seek
                // continuously.
                currentPosition = seekBar.progress.toDouble()
                video_view.seekTo(currentPosition.toInt()) // Seek to the selected position
            }
        })
    }

    override fun onDestroyView() {
        // Callbacks are cleared before the view is destroyed so no tick runs against a torn-down
        // layout.
        stopProgressUpdates()
        super.onDestroyView()
    }

    private fun stopProgressUpdates() {
        // The handler only exists once the video has been prepared
        if (::handler.isInitialized) {
            // A null token removes every callback and message queued on this handler.
            handler.removeCallbacksAndMessages(null)
        }
    }

    private fun togglePlayback() {
        // The icon is switched to reflect the new state: play while paused, pause while playing.
        if (video_view.isPlaying) {
            video_view.pause()
            imagePlay.setImageResource(R.drawable.ic_play_circle)
        } else {
            video_view.start()
            imagePlay.setImageResource(R.drawable.ic_pause_fill)
        }
    }
}
