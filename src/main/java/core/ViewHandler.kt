/*
 * Attaches a campaign's view to an activity's content and detaches it from whatever parent holds
 * it. Each outcome is logged through the SDK instance's logger with the campaign id. Both calls
 * change the view tree, so they belong on the main thread.
 */
package core

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.moengage.inapp.internal.ActivityTracker
import model.SdkInstance

/** Puts a campaign's view on screen and takes it off again. */
internal class ViewHandler(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_8.6.0_ViewHandler"

    /** Adds the view over the content of the given activity, else of the resumed one, unless it is shown already. */
    fun showView(context: Context, campaignContext: CampaignContext, view: View) {
        // A context that is not an Activity, such as an application context, falls back to the
        // tracker's activity, which may be null.
        val activity = context as? Activity ?: ActivityTracker.getActivity()
        // A view that already has a parent is skipped, because addContentView throws when given a
        // child that is attached elsewhere.
        if (activity == null || view.parent != null) {
            sdkInstance.logger.log { "$tag showView() : not added: ${campaignContext.campaignId}, activity: $activity" }
            return
        }
        // Layout params set on the view are kept; otherwise the view takes full width and wraps
        // its height.
        activity.addContentView(
            view,
            view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
        sdkInstance.logger.log { "$tag showView() : shown: ${campaignContext.campaignId}" }
    }

    /** Removes the view from the screen, if it is on one. */
    fun dismissView(campaignContext: CampaignContext, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        sdkInstance.logger.log { "$tag dismissView() : dismissed: ${campaignContext.campaignId}" }
    }
}
