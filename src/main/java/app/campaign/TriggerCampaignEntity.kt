/*
 * Immutable record of one trigger campaign's timing and job, except lastPerformedPrimaryEvent, the
 * only var, which can be replaced in place.
 */
package app.campaign

import triggermodels.CampaignModule
import coremodels.PerformedEvent
import org.json.JSONObject

data class TriggerCampaignEntity(
    val campaignId: String,
    val campaignModule: CampaignModule,
    val campaignPath: JSONObject,
    val primaryEventTime: Long,
    val campaignExpiryTime: Long,
    val allowedDurationForSecondaryCondition: Long,
    val jobId: Int,
    var lastPerformedPrimaryEvent: PerformedEvent?,
)
