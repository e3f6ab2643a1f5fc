/*
 * Stores trigger campaigns as rows of the TRIGGER_CAMPAIGNS table and reads them back through the
 * SDK instance's database helper. saveCampaign flattens an entity into columns, getCampaigns
 * rebuilds every row into an entity, and deleteCampaigns removes all rows of one module. The
 * module is kept as its enum name and the path as JSON text, so both must round-trip through
 * CampaignModule.valueOf and JSONObject.
 */
package triggerstorage

import android.content.ContentValues
import android.content.Context
import app.campaign.TriggerCampaignEntity
import coredatabase.SqlDatabaseHelper
import model.SdkInstance
import org.json.JSONObject
import triggermodels.CampaignModule

/** The trigger campaigns stored in an SDK instance's database. */
class TriggerRepository(
    private val context: Context,
    private val database: SqlDatabaseHelper,
    private val sdkInstance: SdkInstance
) {

    fun saveCampaign(campaign: TriggerCampaignEntity) {
        val values = ContentValues().apply {
            put("campaign_id", campaign.campaignId)
            // Kept by enum name, so renaming a CampaignModule constant stops earlier rows from
            // loading in getCampaigns.
            put("module", campaign.campaignModule.name)
            put("campaign_path", campaign.campaignPath.toString())
            put("primary_event_time", campaign.primaryEventTime)
            put("expiry_time", campaign.campaignExpiryTime)
            put("allowed_duration", campaign.allowedDurationForSecondaryCondition)
            put("job_id", campaign.jobId)
        }
        // CONFLICT_REPLACE makes a row that clashes with an existing one on a unique constraint
        // replace it instead of failing.
        database.writableDatabase.insertWithOnConflict("TRIGGER_CAMPAIGNS", null, values, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getCampaigns(): List<TriggerCampaignEntity> {
        val campaigns = mutableListOf<TriggerCampaignEntity>()
        database.readableDatabase.query("TRIGGER_CAMPAIGNS", null, null, null, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                campaigns.add(
                    TriggerCampaignEntity(
                        campaignId = cursor.getString(cursor.getColumnIndexOrThrow("campaign_id")),
                        campaignModule = CampaignModule.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("module"))),
                        campaignPath = JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("campaign_path"))),
                        primaryEventTime = cursor.getLong(cursor.getColumnIndexOrThrow("primary_event_time")),
                        campaignExpiryTime = cursor.getLong(cursor.getColumnIndexOrThrow("expiry_time")),
                        allowedDurationForSecondaryCondition = cursor.getLong(cursor.getColumnIndexOrThrow("allowed_duration")),
                        jobId = cursor.getInt(cursor.getColumnIndexOrThrow("job_id")),
                        lastPerformedPrimaryEvent = null
                    )
                )
            }
        }
        return campaigns
    }

    fun deleteCampaigns(module: CampaignModule) {
        // Matches the enum name, the same form saveCampaign writes.
        database.writableDatabase.delete("TRIGGER_CAMPAIGNS", "module = ?", arrayOf(module.name))
    }
}
