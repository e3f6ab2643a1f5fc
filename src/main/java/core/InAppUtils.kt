/*
 * Builds the identifying triple for a campaign view from the payload's campaign id and template
 * type and the owning SDK instance's id.
 */
package core

import campaign.CampaignPayload
import model.SdkInstance

/** Which campaign of which SDK instance a view belongs to. */
internal data class CampaignContext(val campaignId: String, val templateType: String, val instanceId: String)

internal object InAppUtils {

    fun campaignContext(payload: CampaignPayload, sdkInstance: SdkInstance): CampaignContext =
        CampaignContext(payload.campaignId, payload.templateType, sdkInstance.instanceMeta.instanceId)
}
