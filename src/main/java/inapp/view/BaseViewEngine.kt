/*
 * Holds the shared inputs of an in-app view builder and offers subclasses two helpers. One reports
 * a campaign failure to the instance's stats logger. The other fits a container's margins around
 * the system bars in landscape. Margin fitting is deferred: it installs a window-insets listener
 * on the current activity's decor view, and margins are written only when insets are dispatched to
 * it. The container's layout params must be margin-capable for them to take effect.
 */
package inapp.view

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import campaign.CampaignPayload
import campaign.ContainerMargin
import campaign.ViewCreationMeta
import com.moengage.inapp.internal.ActivityTracker
import core.InAppModule
import model.SdkInstance
import utils.isInLandscapeMode

internal abstract class BaseViewEngine(
    open val context: Context,
    open val campaignPayload: CampaignPayload,
    open val viewCreationMeta: ViewCreationMeta
) {

    private val logTag = "InApp_8.6.0_BaseViewEngine"

    /**
     * Forwards the reason to the stats logger tied to the given instance, reporting the payload
     * passed in rather than campaignPayload.
     */
    fun reportFailure(payload: CampaignPayload, reason: String, sdkInstance: SdkInstance) {
        InAppModule.getStatsLogger(sdkInstance).logFailure(payload, reason)
    }

    fun setContainerMargin(
        sdkInstance: SdkInstance,
        containerLayout: RelativeLayout
    ) {
        try {
            sdkInstance.logger.log { "$logTag setContainerMargin(): ViewCreationMeta : $viewCreationMeta" }
            // Portrait leaves the container's existing margins untouched, and no listener is
            // installed.
            if (!context.isInLandscapeMode()) {
                sdkInstance.logger.log { "$logTag setContainerMargin(): Setting Margin not required in Portrait Mode" }
                return
            }

            val activity = ActivityTracker.getActivity()

            if (activity == null) {
                sdkInstance.logger.log {
                    "$logTag setContainerMargin() : Activity is null, returning"
                }
                return
            }

            // Registering on the decor view replaces any listener already set there. The lambda
            // runs on every insets dispatch, so margins follow later bar changes while this
            // activity lives.
            ViewCompat.setOnApplyWindowInsetsListener(activity.window.decorView) { view, insets ->
                val type = WindowInsetsCompat.Type.navigationBars()
                val insetValue = insets.getInsets(type)

                // Margin on the side the system inset is on, plus the status bar height on top
                val containerMargin = when {
                    // Right is tested before left, so if both sides report a navigation-bar inset
                    // the right-side case wins. When neither side is positive, only the status bar
                    // height is applied.
                    insetValue.right > 0 ->
                        ContainerMargin(
                            0,
                            viewCreationMeta.navigationBarHeight,
                            viewCreationMeta.statusBarHeight,
                            0
                        )
                    insetValue.left > 0 ->
                        ContainerMargin(
                            viewCreationMeta.navigationBarHeight,
                            0,
                            viewCreationMeta.statusBarHeight,
                            0
                        )
                    else -> ContainerMargin(
                        0,
                        0,
                        viewCreationMeta.statusBarHeight,
                        0
                    )
                }

                (containerLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.setMargins(
                    containerMargin.left,
                    containerMargin.top,
                    containerMargin.right,
                    containerMargin.bottom
                )

                sdkInstance.logger.log {
                    "$logTag setContainerMargin(): Updated InApp Container Margin dimensions : " + "$containerMargin"
                }

                // Passing the insets on keeps the decor view's default inset handling, which the
                // listener would otherwise replace.
                ViewCompat.onApplyWindowInsets(view, insets)
            }
        } catch (e: Throwable) {
            // Failures while installing the listener are logged and swallowed, so view creation
            // continues with the margins unchanged.
            sdkInstance.logger.log(1, e) { "$logTag setContainerMargin(): " }
        }
    }
}
