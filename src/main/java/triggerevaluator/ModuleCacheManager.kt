/*
 * Keeps one ModuleCache per CampaignModule in an in-memory map and sends every read, write and
 * listener notification for a module through that map. A module must first be registered with
 * addModuleForCampaignEvaluation. Every other method looks the module up and throws
 * ModuleNotFoundException when it is absent. Callers store campaign paths, pending campaigns and
 * pending events, read them back by module, and report evaluation outcomes to the module's
 * CampaignEvaluationListener. deleteCache empties a module's state but leaves it registered, while
 * removePendingCache clears only the pending data.
 */
package triggerevaluator

import coremodels.PerformedEvent
import model.SdkInstance
import triggerexceptions.ModuleNotFoundException
import triggermodels.CampaignEvaluationFailureReason
import triggermodels.CampaignEvaluationListener
import triggermodels.CampaignModule
import triggermodels.CampaignPathInfo
import triggermodels.EvaluationTriggerPoint

internal class ModuleCacheManager internal constructor(
    private val sdkInstance: SdkInstance
) {
    private val tag = "TriggerEvaluator_1.3.0_ModuleCacheManager"

    /**
     * Holds one entry per module. Registering the same module again replaces its entry, and this
     * class applies no locking around the map.
     */
    private val moduleCaches: MutableMap<CampaignModule, ModuleCache> = mutableMapOf()

    @Throws(ModuleNotFoundException::class)
    internal fun addCacheForCampaignPath(campaignPathInfo: CampaignPathInfo) {
        sdkInstance.logger.log {
            "$tag addCacheForCampaignPath() : ${campaignPathInfo.campaignId}"
        }
        // The module is taken from the path info itself, so the path must name a module that was
        // registered earlier, or the call throws before anything is stored.
        val module = moduleCaches[campaignPathInfo.campaignModule] ?: throw ModuleNotFoundException()
        module.addCacheForCampaignPath(campaignPathInfo)
    }

    @Throws(ModuleNotFoundException::class)
    internal fun addCampaignToPendingCampaigns(
        campaignModule: CampaignModule,
        campaignId: String,
        evaluationTriggerPoint: EvaluationTriggerPoint
    ) {
        sdkInstance.logger.log {
            "$tag addCampaignToPendingCampaigns() : module = $campaignModule, " +
                "campaignId = $campaignId, triggerPoint = $evaluationTriggerPoint"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Keyed by campaign id, so adding the same campaign twice keeps only the latest trigger
        // point.
        module.pendingCampaigns[campaignId] = evaluationTriggerPoint
    }

    @Throws(ModuleNotFoundException::class)
    internal fun addEventToPendingEvents(
        campaignModule: CampaignModule,
        event: PerformedEvent
    ) {
        sdkInstance.logger.log {
            "$tag addEventToPendingEvents() : module = $campaignModule, event = $event"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // pendingEvents is a set, so whether a repeated event is kept twice depends on how
        // PerformedEvent defines equality.
        module.pendingEvents.add(event)
    }

    internal fun addModuleForCampaignEvaluation(
        campaignModule: CampaignModule,
        campaignEvaluationListener: CampaignEvaluationListener
    ) {
        sdkInstance.logger.log {
            "$tag addModuleForCampaignEvaluation() : module = $campaignModule"
        }
        // A fresh ModuleCache replaces any existing one, so re-registering drops that module's
        // paths, pending data and previous listener.
        moduleCaches[campaignModule] = ModuleCache(
            sdkInstance,
            campaignEvaluationListener
        )
    }

    @Throws(ModuleNotFoundException::class)
    internal fun deleteCache(campaignModule: CampaignModule) {
        sdkInstance.logger.log {
            "$tag deleteCache() : module = $campaignModule"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // The entry stays in the map, so later calls for this module still succeed and see empty
        // state, and the listener is kept.
        module.apply {
            primaryEventCampaigns.clear()
            secondaryEventCampaigns.clear()
            campaignPaths.clear()
            pendingCampaigns.clear()
            pendingEvents.clear()
            // After this, isEvaluationPathAvailable reports false until
            // updateEvaluationPathAvailableStatus sets the flag again.
            isEvaluationPathAvailable = false
        }
    }

    /**
     * returns campaign paths for given module
     */
    @Throws(ModuleNotFoundException::class)
    internal fun getCampaignPaths(campaignModule: CampaignModule): Map<String, CampaignPathInfo> {
        sdkInstance.logger.log {
            "$tag getCampaignPath() : module = $campaignModule"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Hands back the module's campaignPaths property directly rather than building a new map
        // here.
        return module.campaignPaths
    }

    /**
     * returns the campaign path of the given campaign in the given module
     */
    @Throws(ModuleNotFoundException::class)
    internal fun getCampaignPath(
        campaignModule: CampaignModule,
        campaignId: String
    ): CampaignPathInfo? {
        sdkInstance.logger.log {
            "$tag getCampaignPath() : module = $campaignModule, campaignId = $campaignId"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Gives null for a campaign with no stored path in a registered module, whereas an
        // unregistered module throws instead.
        return module.campaignPaths[campaignId]
    }

    @Throws(ModuleNotFoundException::class)
    internal fun getCampaignsForPrimaryEvent(
        campaignModule: CampaignModule,
        event: String
    ): Set<String> {
        sdkInstance.logger.log {
            "$tag getCampaignsForPrimaryEvent() : module = $campaignModule, event = $event"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // An event with no campaigns yields an empty set rather than null, so callers can iterate
        // over the result without a null check.
        return module.primaryEventCampaigns[event] ?: emptySet()
    }

    @Throws(ModuleNotFoundException::class)
    internal fun getCampaignsForSecondaryEvent(
        campaignModule: CampaignModule,
        event: String
    ): Set<String> {
        sdkInstance.logger.log {
            "$tag getCampaignsForSecondaryEvent() : module = $campaignModule, event = $event"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Same lookup as for primary events, but against the secondary-event index, with the same
        // empty-set fallback.
        return module.secondaryEventCampaigns[event] ?: emptySet()
    }

    @Throws(ModuleNotFoundException::class)
    internal fun getPendingCampaigns(campaignModule: CampaignModule): MutableMap<String, EvaluationTriggerPoint> {
        sdkInstance.logger.log {
            "$tag getPendingCampaigns() : module = $campaignModule"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // This is the map that addCampaignToPendingCampaigns writes to and removePendingCache
        // clears.
        return module.pendingCampaigns
    }

    @Throws(ModuleNotFoundException::class)
    internal fun getPendingEvents(campaignModule: CampaignModule): MutableSet<PerformedEvent> {
        sdkInstance.logger.log {
            "$tag getPendingEvents() :"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // This is the set that addEventToPendingEvents fills and removePendingCache and
        // deleteCache clear.
        return module.pendingEvents
    }

    @Throws(ModuleNotFoundException::class)
    internal fun isEvaluationPathAvailable(campaignModule: CampaignModule): Boolean {
        sdkInstance.logger.log {
            "$tag isEvaluationPathAvailable() : module = $campaignModule"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        return module.isEvaluationPathAvailable
    }

    @Throws(ModuleNotFoundException::class)
    internal fun notifyCampaignEvaluationFailed(
        campaignModule: CampaignModule,
        reason: CampaignEvaluationFailureReason,
        campaignIds: Set<String>
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationFailed() : module = $campaignModule, " +
                "failureReason = $reason, campaignIds = $campaignIds"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // The listener is called directly on the caller's thread, so any exception it throws
        // reaches the caller of this method.
        module.campaignEvaluationListener.onCampaignEvaluationFailed(reason, campaignIds)
    }

    @Throws(ModuleNotFoundException::class)
    internal fun notifyCampaignEvaluationSuccess(
        campaignModule: CampaignModule,
        campaignIds: MutableMap<String, EvaluationTriggerPoint>
    ) {
        sdkInstance.logger.log {
            "$tag notifyCampaignEvaluationSuccess() : module = $campaignModule, " +
                "campaignIds = $campaignIds"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // The caller's map is passed to the listener as it is, with campaign ids as keys and their
        // trigger points as values.
        module.campaignEvaluationListener.onCampaignEvaluationSuccess(campaignIds)
    }

    @Throws(ModuleNotFoundException::class)
    internal fun removeCampaignFromCache(
        campaignModule: CampaignModule,
        campaignId: String
    ) {
        sdkInstance.logger.log {
            "$tag removeCampaignFromCache() : module = $campaignModule, campaignId = $campaignId"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Only the module lookup happens here. Which collections lose the campaign is decided by
        // ModuleCache.removeCampaignFromCache.
        module.removeCampaignFromCache(campaignId)
    }

    @Throws(ModuleNotFoundException::class)
    internal fun removePendingCache(campaignModule: CampaignModule) {
        sdkInstance.logger.log {
            "$tag removePendingCache() : module = $campaignModule"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // Only the pending campaigns and events are cleared. Paths, the event indexes and the
        // availability flag stay, unlike in deleteCache.
        module.pendingCampaigns.clear()
        module.pendingEvents.clear()
    }

    @Throws(ModuleNotFoundException::class)
    internal fun updateEvaluationPathAvailableStatus(
        campaignModule: CampaignModule,
        isPathAvailable: Boolean
    ) {
        sdkInstance.logger.log {
            "$tag updateEvaluationPathAvailableStatus() : module = $campaignModule, " +
                "isPathAvailable = $isPathAvailable"
        }
        val module = moduleCaches[campaignModule] ?: throw ModuleNotFoundException()
        // This is the flag that isEvaluationPathAvailable reads. deleteCache resets it to false.
        module.isEvaluationPathAvailable = isPathAvailable
    }
}
