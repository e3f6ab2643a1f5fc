/*
 * Runs an in-app's actions against its host activity and records web view failures for HTML
 * in-apps. onActionPerformed logs each action and, for DISMISS, detaches the view on the UI
 * thread. handleWebViewException logs the error and adds a failure reason through the instance's
 * StatsLogger.
 */
package core

import action.Action
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import campaign.CampaignPayload
import campaign.HtmlPayload
import logger.Logger
import model.SdkInstance
import types.ActionType

/** Carries out an in-app's actions on the activity that shows it. */
internal class ActionHandler(private val activity: Activity, private val sdkInstance: SdkInstance) {

    fun onActionPerformed(inAppView: View, action: Action, payload: CampaignPayload) {
        sdkInstance.logger.log { "InApp_8.6.0_ActionHandler onActionPerformed() : ${action.actionType} ${payload.campaignId}" }
        when (action.actionType) {
            // With as?, a view that has no ViewGroup parent is left alone; other action types
            // match no branch.
            ActionType.DISMISS -> activity.runOnUiThread { (inAppView.parent as? ViewGroup)?.removeView(inAppView) }
        }
    }
}

/** A web view could not be set up for an HTML in-app: the campaign is counted as failed. */
internal fun handleWebViewException(throwable: Throwable, payload: HtmlPayload, sdkInstance: SdkInstance) {
    Logger.print(1, throwable) { "InApp_8.6.0_ViewEngine handleWebViewException() : ${payload.campaignId}" }
    InAppModule.getStatsLogger(sdkInstance).logFailure(payload, "IMP_WEB_VIEW_DISABLED")
}
