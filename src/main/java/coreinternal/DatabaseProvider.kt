/*
 * Caches one database helper per SDK instance id in a concurrent map, so every caller for an
 * instance shares one helper.
 */
package coreinternal

import android.content.Context
import coredatabase.SqlDatabaseHelper
import model.SdkInstance
import java.util.concurrent.ConcurrentHashMap

/** The database of each SDK instance, opened once. */
object DatabaseProvider {

    private val databases = ConcurrentHashMap<String, SqlDatabaseHelper>()

    fun getDatabase(context: Context, sdkInstance: SdkInstance): SqlDatabaseHelper {
        // Under a race getOrPut may build a spare helper, but only one is stored. The application
        // context keeps an activity from being held.
        return databases.getOrPut(sdkInstance.instanceMeta.instanceId) {
            SqlDatabaseHelper(context.applicationContext, "torvenor_${sdkInstance.instanceMeta.instanceId}")
        }
    }
}
