package app.video

import android.content.Context
import android.widget.VideoView
import listeners.VideoPlaybackListener
import model.SdkInstance

internal class VideoPlayerView(
    private val sdkInstance: SdkInstance,
    context: Context
) : VideoView(context) {
    private val logTag = "InApp_8.6.0_MoEVideoView"

    private var playbackState: PlaybackState = PlaybackState.NONE

    private var playbackListener: VideoPlaybackListener? = null

    private var currentPosition: Int = 0

    fun onMediaPlayerReady() {
        sdkInstance.logger.log { "$logTag onMediaPlayerReady(): " }
        when (playbackState) {
            PlaybackState.NONE, PlaybackState.STARTED -> {
                /**
                 * Handles the player state when media is ready to play.
                 * Plays immediately if in the initial or started state.
                 **/
                start()
            }

            PlaybackState.PAUSED -> {
                /**
                 * Seek to the saved position and pause if the player was paused.
                 **/
                seekTo(currentPosition)
                // This goes through the overridden pause(), so the position is saved again and the
                // listener gets onPause again.
                pause()
            }
        }
    }

    fun resetCurrentPosition() {
        sdkInstance.logger.log { "$logTag resetCurrentPosition(): " }
        // Call this before start() to play from the beginning. Otherwise start() seeks back to the
        // saved position.
        currentPosition = 0
    }

    override fun onAttachedToWindow() {
        sdkInstance.logger.log { "$logTag onAttachedToWindow(): " }
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        sdkInstance.logger.log { "$logTag onDetachedFromWindow(): " }
        super.onDetachedFromWindow()
    }

    override fun pause() {
        super.pause()
        sdkInstance.logger.log { "$logTag pause(): " }
        // The position is read after super.pause() so that start() and onMediaPlayerReady() can
        // seek back to where playback stopped.
        currentPosition = getCurrentPosition()
        playbackListener?.onPause()
        playbackState = PlaybackState.PAUSED
    }

    fun setVideoPlaybackListener(listener: VideoPlaybackListener) {
        sdkInstance.logger.log { "$logTag setVideoPlaybackListener(): " }
        playbackListener = listener
    }

    override fun start() {
        sdkInstance.logger.log { "$logTag start(): currentPosition: $currentPosition" }
        /**
         * Start is called when you want to unpause or play the media from start.
         * You must reset the current position explicitly.
         **/
        seekTo(currentPosition)
        super.start()
        playbackState = PlaybackState.STARTED
        playbackListener?.onPlay()
    }
}
