/*
 * Keeps one module's campaign paths in three linked maps: each path by id, and campaign ids
 * grouped under their primary and under their secondary event name. Adding a path always clears
 * its id first, so the maps stay in step. All collections are plain mutable maps and sets without
 * synchronization.
 */
package triggerevaluator

import coremodels.PerformedEvent
import model.SdkInstance
import triggermodels.CampaignEvaluationListener
import triggermodels.CampaignPathInfo
import triggermodels.EvaluationTriggerPoint

/**
 * One module's evaluation state: its campaign paths, indexed by their primary and secondary
 * events, and the campaigns and events that wait until the paths are available.
 */
internal class ModuleCache(
    private val sdkInstance: SdkInstance,
    val campaignEvaluationListener: CampaignEvaluationListener
) {
    val primaryEventCampaigns: MutableMap<String, MutableSet<String>> = mutableMapOf()
    val secondaryEventCampaigns: MutableMap<String, MutableSet<String>> = mutableMapOf()
    val campaignPaths: MutableMap<String, CampaignPathInfo> = mutableMapOf()
    val pendingCampaigns: MutableMap<String, EvaluationTriggerPoint> = mutableMapOf()
    val pendingEvents: MutableSet<PerformedEvent> = mutableSetOf()
    var isEvaluationPathAvailable: Boolean = false

    fun addCacheForCampaignPath(campaignPathInfo: CampaignPathInfo) {
        val campaignId = campaignPathInfo.campaignId
        // Clearing first drops the id from every event set. So if a campaign's primary event
        // changes from A to B, it ends up listed under B only, and the stored path object is
        // replaced rather than merged.
        removeCampaignFromCache(campaignId)
        campaignPaths[campaignId] = campaignPathInfo
        primaryEventCampaigns.getOrPut(campaignPathInfo.primaryEvent) { mutableSetOf() }.add(campaignId)
        campaignPathInfo.secondaryEvent?.let {
            secondaryEventCampaigns.getOrPut(it) { mutableSetOf() }.add(campaignId)
        }
    }

    fun removeCampaignFromCache(campaignId: String) {
        campaignPaths.remove(campaignId)
        // This scans every event's set. A set emptied by the removal stays in the map under its
        // event name.
        primaryEventCampaigns.values.forEach { it.remove(campaignId) }
        secondaryEventCampaigns.values.forEach { it.remove(campaignId) }
    }
}
