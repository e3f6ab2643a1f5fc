/*
 * Keeps one StatsLogger, one InAppCache and one InstanceModule per instance id in concurrent maps.
 * Each is created on first request and reused afterwards, so every caller passing the same
 * instance gets the same objects. StatsLogger gathers failure reasons per campaign, and InAppCache
 * holds a flag that callers set.
 */
package core

import campaign.CampaignPayload
import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/** The in-app module's per-instance state: its failure stats, its cache and its view handler. */
internal object InAppModule {

    private val statsLoggers = ConcurrentHashMap<String, StatsLogger>()
    private val caches = ConcurrentHashMap<String, InAppCache>()
    private val modules = ConcurrentHashMap<String, InstanceModule>()

    /**
     * If two threads race on a new id, getOrPut may build two StatsLoggers, but only one is kept
     * and returned.
     */
    fun getStatsLogger(sdkInstance: SdkInstance): StatsLogger =
        statsLoggers.getOrPut(sdkInstance.instanceMeta.instanceId) { StatsLogger(sdkInstance) }

    fun getCacheForInstance(sdkInstance: SdkInstance): InAppCache =
        caches.getOrPut(sdkInstance.instanceMeta.instanceId) { InAppCache() }

    fun moduleFor(sdkInstance: SdkInstance): InstanceModule =
        modules.getOrPut(sdkInstance.instanceMeta.instanceId) { InstanceModule(sdkInstance) }
}

internal class InstanceModule(sdkInstance: SdkInstance) {
    val viewHandler = ViewHandler(sdkInstance)
}

/** Counts why campaigns could not be shown, by campaign id. */
internal class StatsLogger(private val sdkInstance: SdkInstance) {

    val failures: MutableMap<String, MutableList<String>> = ConcurrentHashMap()

    fun logFailure(payload: CampaignPayload, reason: String) {
        sdkInstance.logger.log(1) { "InApp_8.6.0_StatsLogger logFailure() : ${payload.campaignId} $reason" }
        // Reasons are appended without any duplicate check, so logging the same reason twice lists
        // it twice for that campaign.
        failures.getOrPut(payload.campaignId) { mutableListOf() }.add(reason)
    }
}

internal class InAppCache {

    /** Set once a web view could not be created; HTML in-apps are then not tried again. */
    var hasWebViewFailed: Boolean = false
        /**
         * Only setWebViewFailed can change the flag, and it accepts false as well as true.
         */
        private set

    fun setWebViewFailed(failed: Boolean) {
        hasWebViewFailed = failed
    }
}
