/*
 * Persists scheduled background tasks in a SQLite table and rebuilds them on demand, grouped by a
 * numeric task type. open() must run before any other method, because the database handle is only
 * assigned there. makeContentValues and cursorToTask work as a pair: delays and next-try times are
 * written as whole seconds and read back as milliseconds, and flags are written as booleans and
 * read back from 1 or 0. Rows are identified by the generated _id, which batch inserts copy back
 * into each task, while removeTask can also match a task by its stored field values.
 */
package co.ronash.pushe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.task.FallbackGcmNetworkManager.GcmTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TaskDbOperation {

    Context mContext;
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;
    private String[] allColumns = {"_id",
            "tag",
            "task_delay",
            "created_at",
            "back_off_count",
            "next_try_time",
            "is_periodic",
            "network_required"
    };


    public TaskDbOperation(Context context) {
        mContext = context;
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public void open() throws SQLException {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        } else if (!database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes through the shared helper; the handle stays assigned, and open() replaces it once it
     * reports closed.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Checks by _id alone, so two rows with identical fields but different ids count as distinct.
     */
    public boolean isTaskExists(long taskDbId) {
        String selectQuery = "SELECT * FROM _task_table"
                + " t WHERE t._id = " + taskDbId;
        Cursor cursor = database.rawQuery(selectQuery, null);
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Inserts the entries in one transaction and writes each new row id, or -1 on failure, back
     * into its task; the same map is returned with those ids set.
     */
    public Map<String, GcmTask> insertTaskBatch(Map<String, GcmTask> tasksMap) {
        long id = 0;
        database.beginTransaction();

        Collection<GcmTask> gcmTasks = tasksMap.values();
        for (GcmTask aTask : gcmTasks) {
            if (aTask == null) {
                Logger.warning("The task entry passed to insertTaskBatch was null.");
                break;
            }
            ContentValues values = makeContentValues(aTask);
            id = database.insert("_task_table", null, values);

            if (id == -1) {
                Logger.warning("Inserting single task to android sqlite DB failed.");
            }
            aTask.setTaskDbId(id);
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        return tasksMap;
    }

    /**
     * Returns 0 for a null task, the task's own id if a row with that _id already exists, and
     * otherwise the new row id or -1 on failure; unlike insertTaskBatch, the id is not copied back
     * into the task.
     */
    public long insertTask(GcmTask aTask) {
        if (aTask == null) {
            Logger.warning("The task passed to insertTask was null.");
            return 0;
        }
        if (isTaskExists(aTask.getTaskDbId())) {
            return aTask.getTaskDbId();
        }
        ContentValues values = makeContentValues(aTask);
        long id = database.insert("_task_table", null, values);

        if (id == -1) {
            Logger.warning("Inserting single task to android sqlite DB failed.");
        }

        return id;
    }

    @NonNull
    private ContentValues makeContentValues(GcmTask aTask) {
        ContentValues values = new ContentValues();
        values.put("network_required", aTask.isNetworkRequired());
        values.put("is_periodic", aTask.isPeriodic());
        // Millisecond values are divided down to whole seconds and the remainder is dropped: a
        // next-try time of 1,500,750 ms is stored as 1500.
        values.put("next_try_time", aTask.getNextTryTime() / 1000);
        values.put("back_off_count", aTask.getBackOffCount());
        values.put("task_delay", aTask.getDelay() / 1000);
        values.put("tag", aTask.getTag());
        values.put("task_type", aTask.getDbTaskTypeCode());
        // created_at is a local timestamp string kept only for storage; cursorToTask does not read
        // it back.
        values.put("created_at", getDateTime());
        return values;
    }

    /**
     * Deletes every row whose listed fields all match, so duplicate tasks are removed together.
     * Values are matched as makeContentValues stores them: booleans as 1 or 0, times in seconds.
     */
    public int removeTask(GcmTask aTask) {
        String whereClause = "network_required = ? AND "
                + "back_off_count = ? AND "
                + "is_periodic = ? AND "
                + "next_try_time = ? AND "
                + "tag = ? AND "
                + "task_type = ? AND "
                + "task_delay = ? ";
        // created_at and _id are not compared, so the task's row id plays no part in this match.
        String[] whereArgs = new String[]{
                aTask.isNetworkRequired() ? "1" : "0",
                String.valueOf(aTask.getBackOffCount()),
                aTask.isPeriodic() ? "1" : "0",
                String.valueOf(aTask.getNextTryTime() / 1000),
                aTask.getTag(),
                String.valueOf(aTask.getDbTaskTypeCode()),
                String.valueOf(aTask.getDelay() / 1000)
        };
        int affectedRows = database.delete("_task_table", whereClause, whereArgs);
        if (affectedRows != 1)
            Logger.debug("Removing single task from android sqlite DB affected 0 row or more than 1 rows");
        return affectedRows;
    }

    /**
     * Deletes by primary key, so at most one row can match; the count is 0 when the id is absent.
     */
    public int removeTask(long taskDbId) {
        String whereClause = "_id = ? ";
        String[] whereArgs = new String[]{String.valueOf(taskDbId)};
        int affectedRows = database.delete("_task_table", whereClause, whereArgs);
        if (affectedRows != 1)
            Logger.debug("Removing single task from android sqlite DB affected 0 row or more than 1 rows");
        return affectedRows;
    }

    public List<GcmTask> getTasksByType(int dbTaskType) {
        List<GcmTask> fetchedTasks = new ArrayList<>();

        String selectQuery = "SELECT * FROM _task_table"
                + " t WHERE t.task_type"
                + " = " + dbTaskType;
        Cursor cursor = database.rawQuery(selectQuery, null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GcmTask aTask = cursorToTask(cursor);
            fetchedTasks.add(aTask);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return fetchedTasks;
    }

    private GcmTask cursorToTask(Cursor c) {
        GcmTask task = new GcmTask();

        task.setTaskDbId(c.getLong(c.getColumnIndex("_id")));
        task.setBackOffCount(c.getInt(c.getColumnIndex("back_off_count")));
        task.setDbTaskTypeCode(c.getInt(c.getColumnIndex("task_type")));
        // Stored seconds are scaled back to milliseconds, so a value stored as 1500 returns as
        // 1,500,000, and any sub-second part dropped on insert stays lost.
        task.setDelay(c.getLong(c.getColumnIndex("task_delay")) * 1000);
        task.setNextTryTime(c.getLong(c.getColumnIndex("next_try_time")) * 1000);
        task.setTag(c.getString(c.getColumnIndex("tag")));
        // Any stored value other than 1 reads as false.
        task.setNetworkRequired((c.getInt(c.getColumnIndex("network_required")) == 1) ? true : false);
        task.setPeriodic((c.getInt(c.getColumnIndex("is_periodic")) == 1) ? true : false);

        return task;
    }

    /**
     * Uses the default locale and time zone, so the text reflects device-local wall time.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }
}
