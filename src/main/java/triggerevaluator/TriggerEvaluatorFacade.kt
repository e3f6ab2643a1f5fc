/*
 * Public entry points of the trigger evaluator: each call resolves a per-instance handler or cache
 * manager from TriggerEvaluatorRegistry and forwards to it. Only evaluateCampaignsAsync leaves the
 * calling thread, and it evaluates the campaign in every registered SDK instance. The per-module
 * calls take an explicit SdkInstance and CampaignModule, while the async call takes the module by
 * name.
 */
package triggerevaluator

import android.content.Context
import coredatabase.SqlDatabaseHelper
import coreinternal.SdkInstanceRegistry
import coremodels.CampaignEvaluationCallback
import coremodels.EvaluationResult
import coremodels.PerformedEvent
import model.SdkInstance
import executors.TaskExecutor
import triggermodels.CampaignEvaluationListener
import triggermodels.CampaignModule
import triggermodels.EvaluationTriggerPoint
import triggerstorage.DatabaseMigrator

/**
 * Facade for Trigger Evaluator module.
 */
object TriggerEvaluatorFacade {

    /**
     * Evaluates campaigns asynchronously for all SDK instances.
     * 
     * @param context Android context
     * @param campaignId Campaign ID to evaluate
     * @param moduleName Module name
     * @param evaluationTriggerPoint Evaluation trigger point
     * @param callback Optional callback for evaluation result
     */
    fun evaluateCampaignsAsync(
        context: Context,
        campaignId: String,
        moduleName: String,
        evaluationTriggerPoint: EvaluationTriggerPoint,
        callback: CampaignEvaluationCallback?
    ) {
        // Returns at once. Evaluation and the callback both run on the executor thread, so the
        // result is not available when this returns.
        TaskExecutor.getExecutor().submit {
            // The private method takes moduleName before campaignId, the reverse of the public
            // signature, so these positional arguments must keep this order.
            evaluateCampaignsForAllInstances(context, moduleName, campaignId, evaluationTriggerPoint, callback)
        }
    }

    /**
     * Runs on the executor thread. Per-campaign outcomes go to each module's registered listener
     * through its cache manager, not to the callback given here.
     */
    private fun evaluateCampaignsForAllInstances(
        context: Context,
        moduleName: String,
        campaignId: String,
        eventTriggerPoint: EvaluationTriggerPoint,
        callback: CampaignEvaluationCallback?
    ) {
        // Every registered instance evaluates the same campaign, and with no instances the loop is
        // skipped but the callback still fires. valueOf runs per instance and throws for a name
        // that is not a CampaignModule constant, which stops the loop and skips the callback.
        SdkInstanceRegistry.getAllInstances().values.forEach { sdkInstance ->
            val moduleHandler: ModuleHandler = TriggerEvaluatorRegistry.getModuleHandler(
                context, 
                sdkInstance, 
                CampaignModule.valueOf(moduleName)
            )
            // If an instance's module has not synced yet, the campaign is queued there and
            // evaluated when processPendingCampaigns next drains it.
            moduleHandler.evaluateCampaign(campaignId, eventTriggerPoint)
        }
        // Fires once after all instances, echoing the callback's own campaign ids rather than
        // anything computed by the loop.
        callback?.resultListener?.onResult(
            EvaluationResult(
                callback.campaignIds,
                false
            )
        )
    }

    /**
     * Migrates database from unencrypted to encrypted format for an SDK instance.
     * 
     * @param context Android context
     * @param unencryptedSdkInstance Source SDK instance (unencrypted database)
     * @param encryptedSdkInstance Target SDK instance (encrypted database)
     * @param unencryptedDbAdapter SQL database helper for unencrypted instance
     * @param encryptedDbAdapter SQL database helper for encrypted instance
     */
    fun migrateDatabase(
        context: Context, 
        unencryptedSdkInstance: SdkInstance, 
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SqlDatabaseHelper, 
        encryptedDbAdapter: SqlDatabaseHelper
    ) {
        // Runs synchronously on the calling thread, and a fresh migrator is built for each call.
        DatabaseMigrator(
            context,
            unencryptedSdkInstance,
            encryptedSdkInstance,
            unencryptedDbAdapter,
            encryptedDbAdapter
        ).migrate()
    }

    /**
     * Registers a campaign evaluation listener for a specific module.
     * 
     * @param sdkInstance SDK instance
     * @param module Campaign module
     * @param campaignEvaluationListener Listener to register
     */
    fun registerCampaignEvaluation(
        sdkInstance: SdkInstance,
        module: CampaignModule,
        campaignEvaluationListener: CampaignEvaluationListener
    ) {
        // Registering again for the same module replaces its cache and listener, discarding
        // pending campaigns and events.
        TriggerEvaluatorRegistry.getCacheManager(sdkInstance).addModuleForCampaignEvaluation(
            module,
            campaignEvaluationListener
        )
    }

    /**
     * Resets the module state.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance
     * @param module Campaign module
     */
    fun resetModuleState(
        context: Context,
        sdkInstance: SdkInstance, 
        module: CampaignModule
    ) {
        // Creates the instance's handler on first use, so this or any of the entry points below
        // can be the first call.
        TriggerEvaluatorRegistry.getModuleHandler(context, sdkInstance, module).resetModuleState()
    }

    /**
     * Syncs campaign data for the module.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance
     * @param module Campaign module
     * @param campaignsData Campaign data
     */
    fun syncCampaignsData(
        context: Context,
        sdkInstance: SdkInstance, 
        module: CampaignModule,
        campaignsData: List<Any>
    ) {
        // Runs on the caller's thread. It replaces the module's paths and stored rows, then drains
        // queued events and evaluations.
        TriggerEvaluatorRegistry.getModuleHandler(context, sdkInstance, module).syncCampaignsData(campaignsData)
    }

    /**
     * Handles a performed event.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance
     * @param module Campaign module
     * @param event Event to process
     */
    fun handleEvent(
        context: Context,
        sdkInstance: SdkInstance, 
        module: CampaignModule,
        event: PerformedEvent
    ) {
        // Before the module's first sync the event is only queued. Afterwards it may report
        // successes synchronously through the listener.
        TriggerEvaluatorRegistry.getModuleHandler(context, sdkInstance, module).onEventPerformed(event)
    }

    /**
     * Processes pending campaigns.
     * 
     * @param context Android context
     * @param sdkInstance SDK instance
     * @param module Campaign module
     */
    fun processPendingCampaigns(
        context: Context,
        sdkInstance: SdkInstance, 
        module: CampaignModule
    ) {
        // Does nothing until the module has synced paths. Otherwise it replays queued events
        // oldest first, then queued evaluations.
        TriggerEvaluatorRegistry.getModuleHandler(context, sdkInstance, module).processPendingCampaigns()
    }
}
