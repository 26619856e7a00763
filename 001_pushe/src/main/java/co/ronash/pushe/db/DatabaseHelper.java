/*
 * Defines the SQLite schema for scheduled tasks and for records of messages by push message id,
 * and shares one helper through getInstance. SQLiteOpenHelper runs onCreate on the first open and
 * onUpgrade when DATABASE_VERSION is above the version stored in the file.
 */
package co.ronash.pushe.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton helper for the library's database: the task table used by TaskDbOperation and the
 * message table used by NotifAndUpstreamMsgsDbOperation.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "co.ronash.pushe.db";
    /**
     * Raising this number makes onUpgrade run on the next open, and that drops every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT keeps SQLite from reusing an _id after rows are deleted. is_periodic and
     * network_required are INTEGER columns because SQLite has no boolean type.
     */
    private static final String CREATE_TASK_TABLE = "CREATE TABLE _task_table ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "tag TEXT, "
            + "task_delay INTEGER, "
            + "created_at TEXT, "
            + "back_off_count INTEGER, "
            + "next_try_time INTEGER, "
            + "is_periodic INTEGER, "
            + "network_required INTEGER, "
            + "task_type INTEGER)";

    // msg_create_time is INTEGER so that comparing it with a bound string compares numbers.
    private static final String CREATE_MSG_TABLE = "CREATE TABLE _upstream_n_notif_table ("
            + "gcm_msg_id TEXT, "
            + "msg_type INTEGER, "
            + "msg_create_date TEXT, "
            + "msg_create_time INTEGER, "
            + "msg_data TEXT)";

    /**
     * volatile lets a thread that skips the lock see a fully built helper.
     */
    private static volatile DatabaseHelper mInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Double-checked locking on a volatile field; the application context is kept.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (DatabaseHelper.class) {
                // The check is repeated under the lock because two threads may both have seen
                // null.
                if (mInstance == null) {
                    mInstance = new DatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so either both tables are created
        // or neither is.
        db.execSQL(CREATE_TASK_TABLE);
        db.execSQL(CREATE_MSG_TABLE);
    }

    /**
     * The tables are rebuilt; stored tasks and message ids are dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS _task_table");
        db.execSQL("DROP TABLE IF EXISTS _upstream_n_notif_table");
        // Calling onCreate again makes the rebuilt schema the same as on a fresh install.
        onCreate(db);
    }

    /**
     * Kind of a stored task, kept in _task_table.task_type.
     */
    public enum DBTaskType {
        /**
         * The stored value is the code, not the ordinal, so constants can be reordered safely; a
         * new constant needs a code not used before.
         */
        DB_TASK_TYPE_NETWORK(1),
        DB_TASK_TYPE_NONE_NETWORK(2),
        DB_TASK_TYPE_PENDING(3);

        private int mCode;

        DBTaskType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }
}
