/*
 * Plain value types for campaign evaluation: the performed event, an asynchronous request with its
 * optional listener, its result, module descriptions and the app's version.
 */
package coremodels

/** An event the user performed, at a time in milliseconds, with its attributes. */
data class PerformedEvent(val name: String, val attributes: Map<String, Any?>, val time: Long)

/** Gets the result of an asynchronous campaign evaluation. */
fun interface EvaluationResultListener {
    fun onResult(result: EvaluationResult)
}

/** The campaigns an asynchronous evaluation was asked for, and who hears of its end. */
class CampaignEvaluationCallback(
    val campaignIds: Set<String>,
    val resultListener: EvaluationResultListener?
)

/**
 * isSuccess is one outcome for the whole set of campaignIds, not one per campaign.
 */
data class EvaluationResult(val campaignIds: Set<String>, val isSuccess: Boolean)

data class ModuleInfo(val name: String, val version: String, val isEnabled: Boolean)

data class AppMeta(val versionCode: Int, val versionName: String)
