/*
 * Shared types of the trigger evaluator. They cover which module a campaign belongs to, what
 * started an evaluation, why one failed and what a secondary condition asks for. The listener
 * interface carries results to modules, and the path class holds state that ModuleHandler updates
 * as events arrive.
 */
package triggermodels

import coremodels.PerformedEvent

/** The modules whose campaigns the trigger evaluator serves. */
enum class CampaignModule {
    IN_APP,
    PUSH
}

/** What started an evaluation. */
enum class EvaluationTriggerPoint {
    CAMPAIGN_SYNC,
    EVENT_PERFORMED
}

enum class CampaignEvaluationFailureReason {
    CAMPAIGN_NOT_FOUND,
    CONDITION_NOT_MET
}

/** Whether a secondary condition asks for its event to have happened or not. */
enum class ExecutionStatus {
    HAS_EXECUTED,
    HAS_NOT_EXECUTED
}

/**
 * Success is reported as a map from campaign id to the point that triggered it. Failure is
 * reported as one reason plus the ids it applies to.
 */
interface CampaignEvaluationListener {

    fun onCampaignEvaluationSuccess(campaignIds: MutableMap<String, EvaluationTriggerPoint>)

    fun onCampaignEvaluationFailed(reason: CampaignEvaluationFailureReason, campaignIds: Set<String>)
}

/**
 * A campaign's trigger path: its primary event, the optional secondary event with the status it
 * asks for within waitPeriod ms (-1: no limit) of the primary, and what has happened so far.
 */
class CampaignPathInfo(
    val campaignId: String,
    val campaignModule: CampaignModule,
    val primaryEvent: String,
    val secondaryEvent: String?,
    val secondaryStatus: ExecutionStatus,
    val waitPeriod: Long,
    val expiryTime: Long
) {
    /**
     * -1 means the event has not happened since the path was created or last restarted.
     * isTriggered tests for it with < 0.
     */
    var primaryEventTime: Long = -1L
    var secondaryEventTime: Long = -1L
    var lastPerformedPrimaryEvent: PerformedEvent? = null
}
