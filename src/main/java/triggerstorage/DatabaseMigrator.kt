/*
 * Reads every stored campaign through a repository on the unencrypted adapter and writes each one
 * through a second repository on the encrypted adapter. It then logs the count on the encrypted
 * instance.
 */
package triggerstorage

import android.content.Context
import coredatabase.SqlDatabaseHelper
import model.SdkInstance

/** Copies the trigger evaluator's campaigns from the unencrypted database to the encrypted one. */
class DatabaseMigrator(
    private val context: Context,
    private val unencryptedSdkInstance: SdkInstance,
    private val encryptedSdkInstance: SdkInstance,
    private val unencryptedDbAdapter: SqlDatabaseHelper,
    private val encryptedDbAdapter: SqlDatabaseHelper
) {

    private val tag = "TriggerEvaluator_1.3.0_DatabaseMigrator"

    fun migrate() {
        // All campaigns are loaded into memory before any write.
        val campaigns = TriggerRepository(context, unencryptedDbAdapter, unencryptedSdkInstance).getCampaigns()
        val target = TriggerRepository(context, encryptedDbAdapter, encryptedSdkInstance)
        // With no stored campaigns nothing is written and the log reports 0.
        campaigns.forEach { target.saveCampaign(it) }
        encryptedSdkInstance.logger.log { "$tag migrate() : migrated ${campaigns.size} campaigns" }
    }
}
