/*
 * Builds one ModuleHandler per instance and module, and one ModuleCacheManager and one
 * TriggerHandler per instance, each lazily on first request. ModuleHandler fetches its cache
 * manager and trigger handler from here too, so handlers and the facade share the same
 * per-instance objects. Lookups go by instance id, so the Context and SdkInstance of the first
 * caller are kept by the created object and reused for later callers.
 */
package triggerevaluator

import android.content.Context
import coreinternal.DatabaseProvider
import model.SdkInstance
import triggerhandler.TriggerHandler
import triggermodels.CampaignModule
import triggerstorage.TriggerRepository
import java.util.concurrent.ConcurrentHashMap

/**
 * Central registry for managing module handlers and cache managers per SDK instance.
 * Provides thread-safe instance management and caching.
 */
internal object TriggerEvaluatorRegistry {
    
    /**
     * Handlers are keyed by instance id and module, the cache and trigger managers by instance id,
     * giving each SDK instance one handler per module, one cache manager and one trigger handler.
     * Entries are never removed.
     */
    private val moduleHandlers: MutableMap<String, ModuleHandler> = ConcurrentHashMap()
    private val cacheManagers: MutableMap<String, ModuleCacheManager> = ConcurrentHashMap()
    private val triggerHandlers = ConcurrentHashMap<String, TriggerHandler>()
    
    /**
     * Gets or creates a ModuleHandler for the given SDK instance and module.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance needed for creating ModuleHandler if needed
     * @param module The campaign module
     * @return ModuleHandler instance for the module
     */
    fun getModuleHandler(
        context: Context,
        sdkInstance: SdkInstance,
        module: CampaignModule
    ): ModuleHandler {
        // Reads without the lock first. On a miss it takes the lock and checks the map again, so
        // two callers that both miss store one instance.
        val key = "${sdkInstance.instanceMeta.instanceId}_$module"
        // The key joins the instance id and the enum name; for example, id abc with IN_APP gives
        // abc_IN_APP. Each map is its own lock, so handler creation does not block cache-manager
        // creation.
        return moduleHandlers[key] ?: synchronized(moduleHandlers) {
            (moduleHandlers[key] ?: ModuleHandler(
                context, sdkInstance, module
            )).also {
                // Building the handler runs its field initializer, which calls getCacheManager. So
                // the cacheManagers lock is taken while this lock is held.
                moduleHandlers[key] = it
            }
        }
    }
    
    /**
     * Gets or creates a ModuleCacheManager for the given SDK instance.
     * 
     * @param sdkInstance SDK instance needed for creating ModuleCacheManager if needed
     * @return ModuleCacheManager instance for the SDK instance
     */
    fun getCacheManager(sdkInstance: SdkInstance): ModuleCacheManager {
        // Same create-once pattern as getModuleHandler, locking on its own map.
        return cacheManagers[sdkInstance.instanceMeta.instanceId] ?: synchronized(cacheManagers) {
            (cacheManagers[sdkInstance.instanceMeta.instanceId] ?: ModuleCacheManager(sdkInstance)).also {
                cacheManagers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }

    /**
     * Gets or creates a TriggerHandler for the given SDK instance.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance needed for creating TriggerHandler if needed
     * @return TriggerHandler instance for the SDK instance
     */
    fun getTriggerHandler(
        context: Context, 
        sdkInstance: SdkInstance
    ): TriggerHandler {
        // The database is opened and the repository built only when the handler is first created
        // for this instance.
        return triggerHandlers[sdkInstance.instanceMeta.instanceId] ?: synchronized(triggerHandlers) {
            (triggerHandlers[sdkInstance.instanceMeta.instanceId] ?: TriggerHandler(
                sdkInstance,
                TriggerRepository(
                    context,
                    DatabaseProvider.getDatabase(context, sdkInstance),
                    sdkInstance
                )
            )).also {
                // If getDatabase or the repository constructor throws, nothing is stored and the
                // next call tries again.
                triggerHandlers[sdkInstance.instanceMeta.instanceId] = it
            }
        }
    }
}
