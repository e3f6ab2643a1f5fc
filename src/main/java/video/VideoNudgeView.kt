/*
 * Builds a video nudge. createView resolves the campaign video through MediaManager, reads its
 * width, height and audio flag with MediaMetadataRetriever, and sizes a VideoPlayerView for the
 * display mode. It then wraps that view in a FrameLayout with a hidden control overlay. After
 * that, player callbacks drive the rest: onPrepared stores the MediaPlayer, sets the volume and
 * resizes the view; the playback listener swaps the play and pause buttons; completion rewinds;
 * and an error posts a dismissal of the nudge. The mediaPlayer field is shared state assigned only
 * in onPrepared, so setVolume and the mute buttons rely on preparation having happened first.
 */
package video

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.video.VideoPlayerView
import core.InAppModule
import core.InAppUtils
import exceptions.MetadataException
import exceptions.RenderException
import inapp.view.DimensionUtils
import listeners.VideoPlaybackListener
import media.MediaManager
import campaign.InAppWidget
import campaign.NudgePayload
import model.VideoMeta
import campaign.ViewCreationMeta
import resources.ResourceIds
import model.Dimension
import model.SdkInstance
import style.ContainerStyle
import types.DisplayMode
import enums.ParentOrientation

/**
 * Passes the common arguments up to NudgeView and keeps mediaManager and inAppWidget for resolving
 * and logging the video.
 */
internal class VideoNudgeView(
    context: Context,
    sdkInstance: SdkInstance,
    viewCreationMeta: ViewCreationMeta,
    payload: NudgePayload,
    private val mediaManager: MediaManager,
    widthRatio: Float,
    private val inAppWidget: InAppWidget,
) : NudgeView(sdkInstance, context, viewCreationMeta, payload, widthRatio) {

    /**
     * A single player view is used by every method; createView adds it to the container and
     * onPrepared sizes it again.
     */
    private val videoView = VideoPlayerView(sdkInstance, context)

    /**
     * Assigned only in onPrepared; reading it before then, as setVolume does, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer

    private val tag = "InApp_8.6.0_VideoNudgeBuilder"

    /**
     * Throws RenderException when MediaManager returns no URI and MetadataException when the
     * metadata cannot be read. Otherwise it returns the container, with listeners wired so the
     * remaining setup happens when the player reports back.
     */
    override fun createView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension,
    ): View {
        sdkInstance.logger.log {
            "$tag createView() : Will create video widget: $inAppWidget"
        }
        val containerStyle = getContainerStyle()
        applyOrientation(getOrientation())
        val videoContainerLayout = FrameLayout(context)
        // An absent url is passed as an empty string, and a null URI aborts view creation.
        val videoUri = mediaManager.getVideoUri(
            inAppWidget.data.url.orEmpty(),
            payload.campaignId,
        ) ?: throw RenderException("Error while fetching video from url: ${inAppWidget.data.url}")

        // Registered before setVideoURI so the handler is already in place when the source is
        // given to the view.
        videoView.setOnErrorListener { player, what, extra ->
            onError(primaryContainerLayout, player, what, extra)
        }
        sdkInstance.logger.log {
            "$tag createView(): videoUri: $videoUri"
        }
        videoView.setVideoURI(videoUri)
        // get dimensions from meta data
        val videoMeta = getVideoMeta(videoUri)

        // Starts from the campaign size derived from the device dimensions and container style;
        // modes other than FULLSCREEN and MINIMISED keep this size unchanged.
        val campaignDimension =
            DimensionUtils.campaignDimension(viewCreationMeta.deviceDimensions, containerStyle)
        sdkInstance.logger.log {
            "$tag createView(): Campaign Dimension: $campaignDimension"
        }
        sdkInstance.logger.log {
            "$tag createView(): Video Dimension: ${videoMeta.dimension}"
        }
        when (getDisplayMode()) {
            DisplayMode.FULLSCREEN -> {
                val fullscreenDimension = fullscreenDimension(containerStyle)
                sdkInstance.logger.log {
                    "$tag createView(): fullScreen dimension: $fullscreenDimension"
                }
                // Height keeps the video's aspect ratio at the fullscreen width, using integer
                // arithmetic with the multiply done first: a 1920x1080 video at width 1080 gives
                // 1080*1080/1920 = 607.
                campaignDimension.width = fullscreenDimension.width
                campaignDimension.height =
                    videoMeta.dimension.height * campaignDimension.width / videoMeta.dimension.width
            }

            DisplayMode.MINIMISED -> {
                sdkInstance.logger.log {
                    "$tag createView(): setting displaySize: minimised"
                }
                // Only the height changes here: a 640x480 video in a 600-wide campaign gets
                // 480*600/640 = 450.
                campaignDimension.height =
                    videoMeta.dimension.height * campaignDimension.width / videoMeta.dimension.width
            }

            else -> {}
        }
        sdkInstance.logger.log {
            "$tag createView(): final computed dimension: $campaignDimension"
        }
        // The excluded width is removed after the mode sizing, so the aspect height above comes
        // from the full width; for example, 600 becomes 560 when toExclude.width is 40.
        campaignDimension.width -= toExclude.width
        val videoLayoutParams =
            FrameLayout.LayoutParams(campaignDimension.width, campaignDimension.height)
        videoLayoutParams.gravity = Gravity.CENTER
        videoView.layoutParams = videoLayoutParams

        videoContainerLayout.addView(videoView)

        val controllerLayout =
            createVideoController(primaryContainerLayout, videoContainerLayout, videoMeta, getDisplayMode())

        // Captures campaignDimension by reference, so onPrepared sees the width after the
        // subtraction above.
        videoView.setOnPreparedListener { player ->
            onPrepared(
                videoMeta,
                controllerLayout,
                containerStyle,
                campaignDimension,
                toExclude,
                player
            )
        }

        // A tap anywhere on the container calls setControllerVisibility with true.
        videoContainerLayout.setOnClickListener { view ->
            onControllerClick(controllerLayout, view)
        }

        videoView.setOnCompletionListener { player ->
            onVideoComplete(controllerLayout, player)
        }

        videoContainerLayout.addView(controllerLayout)
        val videoContainerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // These are LinearLayout params, so the 0.9 weight applies only when the returned view
        // sits inside a LinearLayout parent.
        videoContainerParams.weight = 0.9f
        videoContainerParams.gravity = Gravity.CENTER
        videoContainerLayout.layoutParams = videoContainerParams
        sdkInstance.logger.log {
            "$tag createView() : created widget: $inAppWidget"
        }
        return videoContainerLayout
    }

    private fun onControllerClick(controllerLayout: FrameLayout, view: View?) {
        setControllerVisibility(controllerLayout, true)
    }

    /**
     * Pauses, rewinds and calls setControllerVisibility with false, leaving the video ready to be
     * started again from the play button.
     */
    private fun onVideoComplete(controllerLayout: FrameLayout, player: MediaPlayer?) {
        sdkInstance.logger.log {
            "$tag createView(): setOnCompletion(): "
        }
        videoView.pause()
        // reset the current position back to start
        videoView.resetCurrentPosition()
        setControllerVisibility(controllerLayout, false)
    }

    /**
     * The retriever is released in finally, on success and on failure alike.
     */
    private fun getVideoMeta(videoUri: Uri): VideoMeta {
        sdkInstance.logger.log {
            "$tag getVideoMeta() : uri: $videoUri"
        }

        val dataRetriever = MediaMetadataRetriever()
        return try {
            dataRetriever.setDataSource(context, videoUri)
            val videoWidth = dataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
            ) ?: throw MetadataException("unable to parse video width")
            val videoHeight = dataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
            ) ?: throw MetadataException("unable to parse video height")
            // True only when the key exists and equals "yes" ignoring case; a missing key gives
            // false rather than an error.
            val isAudioPresent = dataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO,
            )?.equals("yes", ignoreCase = true) == true

            VideoMeta(
                Dimension(
                    width = videoWidth.toInt(),
                    height = videoHeight.toInt(),
                ),
                hasAudio = isAudioPresent,
            ).also { videoMeta ->
                sdkInstance.logger.log {
                    "$tag getVideoMeta() : metadata: $videoMeta"
                }
            }
        } catch (e: Throwable) {
            // Every failure, including the missing-key MetadataException above and a
            // NumberFormatException from toInt, is logged and rethrown as one generic
            // MetadataException.
            sdkInstance.logger.log(1, e) {
                "$tag unable to fetch video dimensions"
            }
            throw MetadataException("unable to fetch video dimensions")
        } finally {
            dataRetriever.release()
        }
    }

    /**
     * Always reports the error as handled and leaves the dismissal to showNudge on the task
     * handler.
     */
    private fun onError(
        containerLayout: RelativeLayout,
        player: MediaPlayer?,
        what: Int,
        extra: Int,
    ): Boolean {
        sdkInstance.logger.log(1) {
            "$tag createView(): onErrorListener(): error type:$what, extra: $extra"
        }
        // Posted to the task handler so the nudge is dismissed outside the player's error
        // callback.
        sdkInstance.taskHandler.post {
            showNudge(containerLayout)
        }
        return true // this will disallow onCompletion callback
    }

    /**
     * Dismisses the campaign by building its context from the payload and asking the module's view
     * handler to remove containerLayout.
     */
    private fun showNudge(containerLayout: RelativeLayout) {
        // Any failure while dismissing the nudge is logged and swallowed, so nothing escapes the
        // posted task.
        try {
            sdkInstance.logger.log(1) {
                "$tag createView(): onErrorListener(): handling error"
            }
            val viewHandler = InAppModule
                .moduleFor(sdkInstance)
                .viewHandler
            val campaignContext = InAppUtils.campaignContext(payload, sdkInstance)
            sdkInstance.logger.log {
                "$tag createView(): onErrorListener(): dismiss ${payload.campaignId}"
            }
            viewHandler.dismissView(
                campaignContext,
                containerLayout,
            )
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag createView(): onErrorListener(): "
            }
        }
    }

    /**
     * This is the only place mediaPlayer is assigned, so it must run before any mute or unmute tap
     * reaches setVolume.
     */
    private fun onPrepared(
        videoMeta: VideoMeta,
        videoControllerLayout: FrameLayout,
        containerStyle: ContainerStyle,
        dimension: Dimension,
        toExclude: Dimension,
        player: MediaPlayer,
    ) {
        sdkInstance.logger.log {
            "$tag createView(): onPrepareListener(): currentPosition= ${player.currentPosition}" +
                " videoHeight= ${player.videoHeight} videoWidth= ${player.videoWidth} aspectRatio= ${player.videoWidth / player.videoHeight.toFloat()}"
        }
        // Scale-to-fit-with-cropping fills the view and crops the edges when the view's ratio
        // differs from the video's.
        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
        mediaPlayer = player
        // Starts muted only when the metadata reports no audio; videos with audio start at full
        // volume, matching the unmuted state set on the buttons in createVideoController.
        setVolume(!videoMeta.hasAudio)
        setControllerVisibility(videoControllerLayout, true)
        when (getDisplayMode()) {
            DisplayMode.FULLSCREEN -> {
                val fullScreenDimension = fullscreenDimension(containerStyle)
                // Uses the player's own reported video size rather than the metadata, with the
                // same multiply-then-divide formula as createView.
                videoView.layoutParams.width = fullScreenDimension.width
                videoView.layoutParams.height =
                    player.videoHeight * fullScreenDimension.width / player.videoWidth
                sdkInstance.logger.log {
                    "$tag createView(): onPrepareListener(): fullscreen dimensions: $fullScreenDimension"
                }
            }

            DisplayMode.MINIMISED -> {
                // Adds back the width subtracted in createView, because dimension is that same
                // object: 560 + 40 restores 600, while the height stays 450.
                videoView.layoutParams.width =
                    dimension.width + toExclude.width
                videoView.layoutParams.height = dimension.height
                sdkInstance.logger.log {
                    "$tag createView(): onPrepareListener(): minimised dimensions: $dimension"
                }
            }

            else -> {}
        }
        videoView.onMediaPlayerReady()
    }

    /**
     * Builds the overlay that createView stacks above the video; it fills the container and is
     * returned GONE.
     */
    private fun createVideoController(
        containerLayout: RelativeLayout,
        videoContainerLayout: FrameLayout,
        videoMeta: VideoMeta,
        displayMode: DisplayMode,
    ): FrameLayout {
        sdkInstance.logger.log {
            "$tag getVideoController() : Will create video controller"
        }

        val videoControllerLayout = FrameLayout(context)

        // create play button
        val playButton = createButton(Gravity.CENTER, ResourceIds.PLAY)
        playButton.setOnClickListener(this::playVideo)
        playButton.visibility = View.GONE
        videoControllerLayout.addView(playButton)

        // create pause button
        val pauseButton = createButton(Gravity.CENTER, ResourceIds.PAUSE)
        pauseButton.setOnClickListener(this::pauseVideo)
        pauseButton.visibility = View.GONE
        videoControllerLayout.addView(pauseButton)

        // Each callback first checks isPlaying, so the buttons change only when the player's state
        // matches the event: onPlay shows pause and onPause shows play.
        videoView.setVideoPlaybackListener(object : VideoPlaybackListener {
            override fun onPlay() {
                // update our buttons
                if (!videoView.isPlaying) return
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }

            override fun onPause() {
                if (videoView.isPlaying) return
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
            }
        })

        // Mute controls exist only for videos with audio; both sit at the bottom-start corner, and
        // updateMuteButtons(false) starts them in the unmuted state that onPrepared applies.
        if (videoMeta.hasAudio) {
            // create mute button
            val muteButton = createButton(Gravity.BOTTOM or Gravity.START, ResourceIds.MUTE)
            val unmuteButton = createButton(Gravity.BOTTOM or Gravity.START, ResourceIds.UNMUTE)

            muteButton.setOnClickListener { view ->
                muteVideo(muteButton, unmuteButton, view)
            }
            unmuteButton.setOnClickListener { view ->
                unmuteVideo(muteButton, unmuteButton, view)
            }
            videoControllerLayout.addView(muteButton)
            videoControllerLayout.addView(unmuteButton)
            updateMuteButtons(false, muteButton, unmuteButton)
        }

        // Passes the metadata dimension, not the computed campaign size, to addVideoLayout.
        addVideoLayout(
            containerLayout,
            videoContainerLayout,
            videoMeta.dimension,
            displayMode,
            videoControllerLayout,
            videoView,
        )
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        layoutParams.gravity = Gravity.CENTER
        videoControllerLayout.layoutParams = layoutParams
        // Stays hidden until onPrepared or a container tap calls setControllerVisibility with
        // true.
        videoControllerLayout.visibility = View.GONE
        sdkInstance.logger.log {
            "$tag getVideoController() : completed"
        }
        return videoControllerLayout
    }

    private fun playVideo(view: View) {
        videoView.start()
    }

    private fun pauseVideo(view: View) {
        videoView.pause()
    }

    /**
     * Mute and unmute keep the player volume and the button state in step; the view argument is
     * not used.
     */
    private fun muteVideo(muteButton: ImageView, unmuteButton: ImageView, view: View?) {
        setVolume(true)
        updateMuteButtons(true, muteButton, unmuteButton)
    }

    private fun unmuteVideo(muteButton: ImageView, unmuteButton: ImageView, view: View?) {
        setVolume(false)
        updateMuteButtons(false, muteButton, unmuteButton)
    }

    /**
     * Applies the same level to both channels, 0 when muted and 1 otherwise, and needs mediaPlayer
     * to be assigned already.
     */
    private fun setVolume(isMute: Boolean) {
        sdkInstance.logger.log {
            "$tag setVolume(): will try to update the media state to isMute=$isMute"
        }
        mediaPlayer.setVolume(if (isMute) 0f else 1f, if (isMute) 0f else 1f)
        sdkInstance.logger.log {
            "$tag setVolume(): updated media state to isMute=$isMute"
        }
    }
}
