/*
 * The contract each feature module implements. In one migration call the module is given both the
 * unencrypted and the encrypted forms of the SDK instance and the database, so it can read from
 * one and write to the other.
 */
package coremodules

import android.content.Context
import coredatabase.SqlDatabaseHelper
import coremodels.ModuleInfo
import model.SdkInstance

/** A feature module of the SDK: it reports itself and moves its data when storage is encrypted. */
interface SdkModule {

    fun getModuleInfo(): List<ModuleInfo>

    fun onDatabaseMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: SqlDatabaseHelper,
        encryptedDbAdapter: SqlDatabaseHelper
    )
}
