/*
 * Opens one named SQLite database at schema version 1 and creates the trigger-campaign table when
 * the database is first made.
 */
package coredatabase

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** One SDK database; the trigger evaluator keeps its campaigns in TRIGGER_CAMPAIGNS. */
class SqlDatabaseHelper(context: Context, databaseName: String) :
    SQLiteOpenHelper(context, databaseName, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // This runs only when the database file is first created. campaign_id is the primary key,
        // so an insert of a second row with the same id is rejected.
        db.execSQL(
            "CREATE TABLE TRIGGER_CAMPAIGNS (campaign_id TEXT PRIMARY KEY, module TEXT, " +
                "campaign_path TEXT, primary_event_time INTEGER, expiry_time INTEGER, " +
                "allowed_duration INTEGER, job_id INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
