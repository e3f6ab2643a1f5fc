/*
 * Keeps a module's synced trigger campaigns in the instance's database through a
 * TriggerRepository, replacing the whole set on each save.
 */
package triggerhandler

import app.campaign.TriggerCampaignEntity
import model.SdkInstance
import triggermodels.CampaignModule
import triggerstorage.TriggerRepository

/** Keeps an instance's synced trigger campaigns in its database. */
class TriggerHandler(
    private val sdkInstance: SdkInstance,
    private val repository: TriggerRepository
) {

    /**
     * Deletes before saving, so an empty list simply clears the module's stored campaigns.
     */
    fun saveCampaigns(module: CampaignModule, campaigns: List<TriggerCampaignEntity>) {
        repository.deleteCampaigns(module)
        campaigns.forEach { repository.saveCampaign(it) }
    }

    fun deleteCampaigns(module: CampaignModule) = repository.deleteCampaigns(module)
}
