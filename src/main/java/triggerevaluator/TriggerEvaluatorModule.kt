/*
 * Plugs the trigger evaluator into the SDK's module list. It reports its name and version, and
 * hands a database migration from an unencrypted to an encrypted instance over to the facade,
 * which runs DatabaseMigrator.
 */
package triggerevaluator

import android.content.Context
import coredatabase.SqlDatabaseHelper
import coremodels.ModuleInfo
import model.SdkInstance
import coremodules.SdkModule

class TriggerEvaluatorModule : SdkModule {

    override fun getModuleInfo(): List<ModuleInfo> {
        // The reported version 1.3.0 also appears in the ModuleCacheManager log tag.
        return listOf(
            ModuleInfo(
                "trigger-evaluator",
                "1.3.0",
                true
            )
        )
    }

    override fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SqlDatabaseHelper,
        encryptedDbAdapter: SqlDatabaseHelper
    ) {
        // Delegates to the facade, so the migration runs on the caller's thread.
        TriggerEvaluatorFacade.migrateDatabase(context, unencryptedSdkInstance, encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter)
    }
}
