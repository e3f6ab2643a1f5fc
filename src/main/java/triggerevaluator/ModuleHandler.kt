/*
 * Connects the facade to the instance's shared cache manager. syncCampaignsData replaces the
 * module's paths in memory and in the database, then drains queued work. evaluateCampaign and
 * onEventPerformed queue their input while paths are unavailable. Otherwise they check paths with
 * isTriggered and report through the cache manager's notify methods. Event times are written onto
 * the cached CampaignPathInfo objects, so progress toward a trigger is kept in memory between
 * events.
 */
package triggerevaluator

import android.content.Context
import app.campaign.TriggerCampaignEntity
import coremodels.PerformedEvent
import coreutils.TimeUtils
import model.SdkInstance
import org.json.JSONObject
import triggermodels.CampaignEvaluationFailureReason
import triggermodels.CampaignModule
import triggermodels.CampaignPathInfo
import triggermodels.EvaluationTriggerPoint
import triggermodels.ExecutionStatus

/**
 * Evaluates one module's trigger campaigns for one SDK instance. A synced campaign is a JSON
 * object: "campaign_id", optional "expiry_time" (ms) and "trigger" with "primary_condition" and an
 * optional "secondary_condition" (each with "event_name"; the secondary may hold a "filter" with
 * "executed") and an optional "trigger_wait_time". A campaign is triggered once its primary event
 * happened and its secondary event happened (or, for executed = false, did not happen) within the
 * wait period. Until campaigns are synced, evaluations and events wait as pending.
 */
internal class ModuleHandler(
    private val context: Context,
    private val sdkInstance: SdkInstance,
    private val module: CampaignModule
) {
    private val tag = "TriggerEvaluator_1.3.0_ModuleHandler"

    /**
     * This cache manager is shared by every module of the same SDK instance and is fetched once,
     * when the handler is built.
     */
    private val cacheManager = TriggerEvaluatorRegistry.getCacheManager(sdkInstance)

    fun syncCampaignsData(campaignsData: List<Any>) {
        sdkInstance.logger.log { "$tag syncCampaignsData() : module = $module, ${campaignsData.size} campaigns" }
        // Every entry is cast and parsed before any cache change. A non-JSONObject entry throws
        // ClassCastException and a missing required key throws JSONException, and either one
        // aborts the whole sync with the old paths left in place.
        val paths = campaignsData.map { parseCampaignPath(it as JSONObject) }
        (cacheManager.getCampaignPaths(module).keys - paths.map { it.campaignId }.toSet()).forEach {
            // Ids that are cached but absent from the new list are removed. For example, cached
            // {a, b} synced with [b, c] removes a.
            cacheManager.removeCampaignFromCache(module, it)
        }
        // Parsed paths are new objects whose primaryEventTime and secondaryEventTime are -1 and
        // whose lastPerformedPrimaryEvent is null.
        paths.forEach { cacheManager.addCacheForCampaignPath(it) }
        // saveCampaigns deletes the module's stored campaigns and then saves these. paths keeps
        // the order of campaignsData, so index matches each path to its own JSON and is stored as
        // its position.
        TriggerEvaluatorRegistry.getTriggerHandler(context, sdkInstance).saveCampaigns(
            module,
            paths.mapIndexed { index, path ->
                TriggerCampaignEntity(
                    path.campaignId, module, campaignsData[index] as JSONObject, path.primaryEventTime,
                    path.expiryTime, path.waitPeriod, index, path.lastPerformedPrimaryEvent
                )
            }
        )
        // Availability is set only after the cache and database are updated.
        // processPendingCampaigns returns early while it is false, so queued work runs against the
        // new paths.
        cacheManager.updateEvaluationPathAvailableStatus(module, true)
        processPendingCampaigns()
    }

    fun evaluateCampaign(campaignId: String, triggerPoint: EvaluationTriggerPoint) {
        if (!cacheManager.isEvaluationPathAvailable(module)) {
            cacheManager.addCampaignToPendingCampaigns(module, campaignId, triggerPoint)
            return
        }
        val path = cacheManager.getCampaignPath(module, campaignId)
        when {
            // An id with no cached path fails with CAMPAIGN_NOT_FOUND rather than being queued.
            path == null -> cacheManager.notifyCampaignEvaluationFailed(
                module, CampaignEvaluationFailureReason.CAMPAIGN_NOT_FOUND, setOf(campaignId)
            )
            // The check uses the current time, which matters for expiry and for the
            // no-event-within-wait case.
            isTriggered(path, TimeUtils.currentTimeMillis()) ->
                cacheManager.notifyCampaignEvaluationSuccess(module, mutableMapOf(campaignId to triggerPoint))
            else -> cacheManager.notifyCampaignEvaluationFailed(
                module, CampaignEvaluationFailureReason.CONDITION_NOT_MET, setOf(campaignId)
            )
        }
    }

    fun onEventPerformed(event: PerformedEvent) {
        if (!cacheManager.isEvaluationPathAvailable(module)) {
            cacheManager.addEventToPendingEvents(module, event)
            return
        }
        val triggered = mutableMapOf<String, EvaluationTriggerPoint>()
        // A primary event restarts each of its campaigns. The secondary time is cleared, so with a
        // primary at 1000, a secondary at 3000 and the primary again at 5000, the 3000 event no
        // longer counts.
        cacheManager.getCampaignsForPrimaryEvent(module, event.name).forEach { campaignId ->
            val path = cacheManager.getCampaignPath(module, campaignId) ?: return@forEach
            path.primaryEventTime = event.time
            path.secondaryEventTime = -1L
            path.lastPerformedPrimaryEvent = event
            // A campaign with no secondary event triggers here at once. HAS_EXECUTED cannot
            // trigger here because the secondary time was just cleared. HAS_NOT_EXECUTED triggers
            // only when the wait period is 0.
            if (isTriggered(path, event.time)) triggered[campaignId] = EvaluationTriggerPoint.EVENT_PERFORMED
        }
        cacheManager.getCampaignsForSecondaryEvent(module, event.name).forEach { campaignId ->
            val path = cacheManager.getCampaignPath(module, campaignId) ?: return@forEach
            // Only the first secondary event after a primary is recorded. A secondary event
            // arriving before any primary is ignored.
            if (path.primaryEventTime >= 0 && path.secondaryEventTime < 0) path.secondaryEventTime = event.time
            // With a primary at 1000 and a wait of 5000, a secondary at 4000 lies in 1000..6000
            // and triggers. One at 7000 is recorded but out of range, and it blocks later
            // secondaries until the next primary.
            if (isTriggered(path, event.time)) triggered[campaignId] = EvaluationTriggerPoint.EVENT_PERFORMED
        }
        // A campaign matched by both loops appears once in the map. All successes for this event
        // go out in a single call, and failures are not reported.
        if (triggered.isNotEmpty()) cacheManager.notifyCampaignEvaluationSuccess(module, triggered)
    }

    fun processPendingCampaigns() {
        if (!cacheManager.isEvaluationPathAvailable(module)) return
        // Both collections are copied before the pending cache is cleared. Events replay oldest
        // first, so a later primary event correctly restarts an earlier one.
        val events = cacheManager.getPendingEvents(module).sortedBy { it.time }
        val campaigns = cacheManager.getPendingCampaigns(module).toMap()
        // Clearing happens before replay. Paths are available at this point, so replayed calls are
        // evaluated rather than queued again.
        cacheManager.removePendingCache(module)
        events.forEach { onEventPerformed(it) }
        // Queued evaluations run after the events, so they see the times those events recorded,
        // checked against the current time.
        campaigns.forEach { (campaignId, triggerPoint) -> evaluateCampaign(campaignId, triggerPoint) }
    }

    fun resetModuleState() {
        // In-memory state and the database rows for this module are cleared together.
        cacheManager.deleteCache(module)
        TriggerEvaluatorRegistry.getTriggerHandler(context, sdkInstance).deleteCampaigns(module)
    }

    /**
     * getJSONObject and getString throw JSONException for a missing trigger, campaign_id or
     * primary event_name. With no secondary_condition, the secondary event is null and the status
     * defaults to HAS_EXECUTED, which isTriggered then never consults.
     */
    private fun parseCampaignPath(campaign: JSONObject): CampaignPathInfo {
        val trigger = campaign.getJSONObject("trigger")
        val secondary = trigger.optJSONObject("secondary_condition")
        return CampaignPathInfo(
            campaignId = campaign.getString("campaign_id"),
            campaignModule = module,
            primaryEvent = trigger.getJSONObject("primary_condition").getString("event_name"),
            secondaryEvent = secondary?.getString("event_name"),
            secondaryStatus = secondary?.optJSONObject("filter")?.let { parseExecutionFilter(it) }
                ?: ExecutionStatus.HAS_EXECUTED,
            waitPeriod = getTriggerWaitPeriod(trigger),
            expiryTime = campaign.optLong("expiry_time", -1L)
        )
    }

    /**
     * A path is expired when 0 <= expiryTime < now, so -1 never expires, and a path never triggers
     * before its primary event. A wait of -1 makes the deadline unbounded, so HAS_NOT_EXECUTED can
     * then never trigger. Example: primary at 1000, wait 5000, HAS_NOT_EXECUTED, no secondary
     * gives false at 5999 and true at 6000.
     */
    private fun isTriggered(path: CampaignPathInfo, now: Long): Boolean {
        if (path.expiryTime in 0 until now || path.primaryEventTime < 0) return false
        val deadline = if (path.waitPeriod < 0) Long.MAX_VALUE else path.primaryEventTime + path.waitPeriod
        return when {
            path.secondaryEvent == null -> true
            path.secondaryStatus == ExecutionStatus.HAS_EXECUTED -> path.secondaryEventTime in path.primaryEventTime..deadline
            else -> path.secondaryEventTime < 0 && now >= deadline
        }
    }
}
