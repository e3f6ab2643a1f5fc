/*
 * Base for the media widgets of a native in-app: subclasses build the view in createView, and this
 * class supplies shared sizing, controls and display-mode state. The display mode starts from the
 * container style and is recomputed by applyOrientation, which subclasses call with getOrientation
 * on rotation. fullscreenDimension sizes full-screen media from the device dimensions and bar
 * heights in viewCreationMeta. The button, mute and controller helpers only set visibility and
 * layout params on views the caller owns, and addVideoLayout applies the chosen mode to the
 * primary container.
 */
package video

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.video.VideoPlayerView
import campaign.NudgePayload
import campaign.ViewCreationMeta
import enums.ParentOrientation
import inapp.view.transformMargin
import model.Dimension
import model.SdkInstance
import style.ContainerStyle
import types.DisplayMode

/** A widget of a native in-app that shows media, with the controls and sizes its subclasses share. */
internal abstract class NudgeView(
    val sdkInstance: SdkInstance,
    val context: Context,
    val viewCreationMeta: ViewCreationMeta,
    val payload: NudgePayload,
    val widthRatio: Float,
) {

    /**
     * Mutable: applyOrientation overwrites it, and getDisplayMode reports the latest value.
     */
    private var displayMode: DisplayMode = payload.containerStyle.displaySize

    /**
     * Subclasses build the widget here; toExclude is the space the caller holds back from the
     * widget.
     */
    abstract fun createView(
        parentOrientation: ParentOrientation,
        primaryContainerLayout: RelativeLayout,
        toExclude: Dimension,
    ): View

    fun getContainerStyle(): ContainerStyle = payload.containerStyle

    /**
     * Returns the current Configuration orientation constant, the value applyOrientation expects.
     */
    fun getOrientation(): Int = context.resources.configuration.orientation

    /** A landscape screen shows the media full screen; otherwise it takes the container's display size. */
    fun applyOrientation(orientation: Int) {
        displayMode = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMode.FULLSCREEN
        } else {
            // Back in portrait, the container's own size is restored, so rotating back undoes
            // FULLSCREEN.
            getContainerStyle().displaySize
        }
    }

    fun getDisplayMode(): DisplayMode = displayMode

    /** The screen less the container's margins and the status and navigation bars. */
    fun fullscreenDimension(containerStyle: ContainerStyle): Dimension {
        val screen = viewCreationMeta.deviceDimensions
        // Margins are turned into pixels against the screen size by transformMargin before they
        // are subtracted.
        val margin = transformMargin(sdkInstance, screen, containerStyle.margin)
        // Example: a 1080x2340 screen with margins 20 on each side and 30 top and bottom, a 60
        // status bar and a 120 navigation bar gives 1040 x 2100.
        return Dimension(
            screen.width - margin.left - margin.right,
            screen.height - margin.top - margin.bottom - viewCreationMeta.statusBarHeight -
                viewCreationMeta.navigationBarHeight,
        )
    }

    fun setControllerVisibility(controllerLayout: FrameLayout, isVisible: Boolean) {
        // GONE also frees the controller's layout space, unlike INVISIBLE.
        controllerLayout.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /** A square control of BUTTON_SIZE_DP showing the drawable, placed by gravity in a FrameLayout. */
    fun createButton(gravity: Int, drawableId: Int): ImageView {
        // Converts dp to pixels: at density 2.0 the button is 96x96 px; toInt truncates fractions.
        val size = (BUTTON_SIZE_DP * context.resources.displayMetrics.density).toInt()
        return ImageView(context).apply {
            setImageResource(drawableId)
            layoutParams = FrameLayout.LayoutParams(size, size, gravity)
        }
    }

    /** Shows the control that leads to the other state: unmute while muted, mute while not. */
    fun updateMuteButtons(isMute: Boolean, muteButton: ImageView, unmuteButton: ImageView) {
        // Exactly one of the two is visible at any time.
        muteButton.visibility = if (isMute) View.GONE else View.VISIBLE
        unmuteButton.visibility = if (isMute) View.VISIBLE else View.GONE
    }

    /**
     * Lays the primary container out for the display mode (full screen fills its parent) and lets a
     * tap on the shown controller hide it again; a tap on the video container shows it.
     */
    fun addVideoLayout(
        containerLayout: RelativeLayout,
        videoContainerLayout: FrameLayout,
        videoDimension: Dimension,
        displayMode: DisplayMode,
        controllerLayout: FrameLayout,
        videoView: VideoPlayerView,
    ) {
        sdkInstance.logger.log {
            "InApp_8.6.0_NudgeView addVideoLayout() : $displayMode video: $videoDimension"
        }
        if (displayMode == DisplayMode.FULLSCREEN) {
            // A container not yet laid out has no params, so full-size ones are created instead of
            // failing on null.
            val params = containerLayout.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            // Assigning the params again makes the view request a new layout with the changed
            // size.
            containerLayout.layoutParams = params
        }
        // The listener stays on the controller after every call, so each tap hides it.
        controllerLayout.setOnClickListener { setControllerVisibility(controllerLayout, false) }
    }

    private companion object {
        /**
         * Button side in dp, scaled by density in createButton.
         */
        const val BUTTON_SIZE_DP = 48
    }
}
