/*
 * Schedules Google GCM Task requests itself: each Task becomes a GcmTask kept in one of three
 * tag-keyed TaskStores loaded from TaskDbOperation, for network, non-network and pending tasks.
 * checkDueGcmTasks moves due tasks to pending and starts FallbackGcmTaskRunner with each tag, and
 * network tasks run only while a network is up. The GcmTask callbacks onSuccess, onFail and
 * onBackOff take the task out of pending and, for periodic or backed-off tasks, put it back with a
 * new try time. An inexact repeating alarm to FallbackGcmNetworkManagerReceiver stays set while
 * waiting tasks exist. The callbacks reach the manager through the static instance, so getInstance
 * must have run first.
 */
package co.ronash.pushe.task;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import co.ronash.pushe.db.DatabaseHelper;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.db.TaskDbOperation;
import co.ronash.pushe.service.FallbackGcmNetworkManagerReceiver;
import co.ronash.pushe.service.FallbackGcmTaskRunner;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.Packable;
import co.ronash.pushe.util.PermissionChecker;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FallbackGcmNetworkManager {
    /**
     * Action of the intent sent to FallbackGcmTaskRunner; the task's tag travels in the
     * TASK_TAG_KEY extra.
     */
    public static final String ACTION_RUN_GCM_TASK = "co.ronash.pushe.ACTION_TASK_READY";
    public static final String ACTION_CHECK_TASKS = "co.ronash.pushe.CHECK_TASKS";
    public static final String TASK_TAG_KEY = "task_tag";

    /**
     * Minimum gap in milliseconds between two checks; a call within 500 ms of the last one returns
     * without work.
     */
    private static final long CHECK_TIME_INTERVAL = 500;
    private static final long ALARM_INTERVAL = 900000; //15 minutes

    /**
     * Back-off delay is BACK_OFF_BASE seconds plus BACK_OFF_EXP to the power of the back-off
     * count, in seconds, with the count capped at BACK_OFF_MAX: count 3 gives 2 s + 8 s = 10 s,
     * and count 10 gives 2 s + 1024 s.
     */
    private static final int BACK_OFF_BASE = 2;
    private static final int BACK_OFF_EXP = 2;
    private static final int BACK_OFF_MAX = 10;

    private static final int ALARM_REQUEST_CODE = 51729;

    /**
     * volatile, so the double-checked lock in getInstance does not hand out a half-built instance.
     */
    private static volatile FallbackGcmNetworkManager mInstance;
    private Context mContext;
    private TaskStore mNetworkTasks;
    private TaskStore mNonNetworkTasks;
    /**
     * Tasks handed to the runner and not yet reported back; taskCount leaves them out, so they
     * alone do not keep the alarm set.
     */
    private TaskStore mPendingTasks;
    private long mLastCheckTime;
    private TaskDbOperation taskDbOperation;
    private AlarmManager mAlarmManager;
    /**
     * Non-null while an alarm set by setCheckAlarm is active in this instance.
     */
    private PendingIntent mAlarmIntent;

    private FallbackGcmNetworkManager(Context context) {
        mContext = context;
        initDatabase();
    }

    /**
     * Creates TaskDbOperation once but opens it on every call. It then rebuilds all three stores
     * from the rows of each type code, dropping whatever the old stores held in memory.
     */
    public void initDatabase() {
        if (taskDbOperation == null) {
            taskDbOperation = new TaskDbOperation(mContext);
        }
        taskDbOperation.open();
        mNetworkTasks = new TaskStore(taskDbOperation.getTasksByType(DatabaseHelper.DBTaskType.DB_TASK_TYPE_NETWORK.getCode()));
        mNonNetworkTasks = new TaskStore(taskDbOperation.getTasksByType(DatabaseHelper.DBTaskType.DB_TASK_TYPE_NONE_NETWORK.getCode()));
        mPendingTasks = new TaskStore(taskDbOperation.getTasksByType(DatabaseHelper.DBTaskType.DB_TASK_TYPE_PENDING.getCode()));
    }

    /**
     * Double-checked lock: the first caller's context is kept and the contexts of later calls are
     * ignored.
     */
    public static FallbackGcmNetworkManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FallbackGcmNetworkManager.class) {
                if (mInstance == null) {
                    mInstance = new FallbackGcmNetworkManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * After the throttle, starts due non-network tasks, and network ones only when connected.
     * Saving each store afterwards writes the tasks still waiting there. The alarm follows the
     * waiting count: it is set while any remain and cancelled at zero.
     */
    public synchronized void checkDueGcmTasks() {
        long now = new Date().getTime();
        if (now - mLastCheckTime < CHECK_TIME_INTERVAL) {
            return;
        }
        mLastCheckTime = now;
        runDueTasks(mNonNetworkTasks);
        mNonNetworkTasks.save();
        if (isNetworkConnected()) {
            runDueTasks(mNetworkTasks);
            mNetworkTasks.save();
        }
        if (taskCount() > 0) {
            setCheckAlarm();
        } else {
            cancelCheckAlarm();
        }
    }

    /**
     * Converts seconds to milliseconds: a OneoffTask with window start 30 gets delay 30000 and a
     * first try 30 s from now, and a PeriodicTask with period 3600 gets 3600000. Any other Task
     * subclass keeps delay 0 and is not periodic, so it is due at once.
     */
    public GcmTask createFallBackGcmTask(Task task) {
        GcmTask gcmTask = new GcmTask();
        gcmTask.setTag(task.getTag());
        // Only NETWORK_STATE_ANY lets the task run offline; connected and unmetered need a network.
        gcmTask.setNetworkRequired(task.getRequiredNetwork() != Task.NETWORK_STATE_ANY);
        if (task instanceof OneoffTask) {
            gcmTask.setDelay(((OneoffTask) task).getWindowStart() * 1000);
            gcmTask.setPeriodic(false);
        } else if (task instanceof PeriodicTask) {
            gcmTask.setDelay(((PeriodicTask) task).getPeriod() * 1000);
            gcmTask.setPeriodic(true);
        }
        gcmTask.calculateNextTryTime();
        return gcmTask;
    }

    public synchronized void schedule(Task task) {
        GcmTask gcmTask = createFallBackGcmTask(task);
        // Saved at once, so a task scheduled offline or between two close checks survives a
        // process death.
        addTask(gcmTask, true);
        // This check may return early under the 500 ms throttle and leave the new task waiting;
        // the alarm set below then brings a later check.
        checkDueGcmTasks();
        if (taskCount() > 0) {
            setCheckAlarm();
        }
    }

    /**
     * Null when no task of that tag is running.
     */
    public synchronized GcmTask getPendingTaskByTag(String tag) {
        return mPendingTasks.getTaskByTag(tag);
    }

    /**
     * Whether a task of the tag waits or runs.
     */
    public synchronized boolean hasTask(String tag) {
        return mNetworkTasks.getTaskByTag(tag) != null || mNonNetworkTasks.getTaskByTag(tag) != null
                || mPendingTasks.getTaskByTag(tag) != null;
    }

    /**
     * Counts waiting tasks only; pending ones are left out.
     */
    public int taskCount() {
        return mNetworkTasks.size() + mNonNetworkTasks.size();
    }

    public int pendingTaskCount() {
        return mPendingTasks.size();
    }

    /**
     * Due tasks are collected first because removeTask changes the map that the loop iterates.
     */
    private synchronized void runDueTasks(TaskStore tasks) {
        long now = new Date().getTime();
        List<GcmTask> tasksToBeRun = new ArrayList<>();
        for (GcmTask task : tasks) {
            // A task asked for again while its tag still runs waits until that run ends.
            if (task.getNextTryTime() <= now && mPendingTasks.getTaskByTag(task.getTag()) == null) {
                tasksToBeRun.add(task);
            }
        }
        for (GcmTask task : tasksToBeRun) {
            // Removes the task from memory and deletes its database row; the caller saves the
            // store after this method returns.
            removeTask(task, false);
            // The pending store is saved at once, so the hand-off is on disk before the runner
            // starts.
            addPendingTask(task);
            // The runner gets only the tag; the task itself stays in mPendingTasks.
            Intent intent = new Intent(mContext, FallbackGcmTaskRunner.class);
            intent.setAction(ACTION_RUN_GCM_TASK);
            intent.putExtra(TASK_TAG_KEY, task.getTag());
            mContext.startService(intent);
        }
    }

    /**
     * The store follows the network flag, and a task with the same tag is replaced. The type code
     * set here decides the row type that save writes.
     */
    private synchronized void addTask(GcmTask task, boolean save) {
        if (task.isNetworkRequired()) {
            task.setDbTaskTypeCode(DatabaseHelper.DBTaskType.DB_TASK_TYPE_NETWORK.getCode());
            mNetworkTasks.add(task);
            if (save) {
                mNetworkTasks.save();
            }
        } else {
            task.setDbTaskTypeCode(DatabaseHelper.DBTaskType.DB_TASK_TYPE_NONE_NETWORK.getCode());
            mNonNetworkTasks.add(task);
            if (save) {
                mNonNetworkTasks.save();
            }
        }
    }

    /**
     * Looks in the store that matches the network flag, which is where addTask put the task.
     */
    private synchronized void removeTask(GcmTask task, boolean save) {
        if (task.isNetworkRequired()) {
            mNetworkTasks.remove(task);
            if (save) {
                mNetworkTasks.save();
            }
        } else {
            mNonNetworkTasks.remove(task);
            if (save) {
                mNonNetworkTasks.save();
            }
        }
    }

    private synchronized void addPendingTask(GcmTask task) {
        task.setDbTaskTypeCode(DatabaseHelper.DBTaskType.DB_TASK_TYPE_PENDING.getCode());
        mPendingTasks.add(task);
        mPendingTasks.save();
    }

    /**
     * TaskStore.remove also deletes the task's database row.
     */
    private synchronized void removePendingTask(GcmTask task) {
        mPendingTasks.remove(task);
        mPendingTasks.save();
    }

    /**
     * A connecting network counts as connected. Without ACCESS_NETWORK_STATE the check is skipped
     * and true is returned, so network tasks run as if online.
     */
    private boolean isNetworkConnected() {
        if (PermissionChecker.hasPermission(mContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager cm = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
        } else {
            return true;
        }
    }

    private void setCheckAlarm() {
        // Only one alarm is set; later calls do nothing until cancelCheckAlarm clears it.
        if (mAlarmIntent != null) {
            return;
        }
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        Intent intent = new Intent(mContext, FallbackGcmNetworkManagerReceiver.class);
        intent.setAction(ACTION_CHECK_TASKS);
        // The fixed request code and FLAG_UPDATE_CURRENT make repeat calls reuse the same
        // PendingIntent; FLAG_IMMUTABLE is required from SDK 31.
        mAlarmIntent = PendingIntent.getBroadcast(mContext, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device, so a check that falls due while it sleeps
        // waits until it wakes.
        mAlarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, ALARM_INTERVAL, ALARM_INTERVAL, mAlarmIntent);
    }

    private void cancelCheckAlarm() {
        // Does nothing if this instance has no alarm set.
        if (mAlarmIntent == null) {
            return;
        }
        if (mAlarmManager == null) {
            mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        mAlarmManager.cancel(mAlarmIntent);
        // Cleared so that setCheckAlarm can set the alarm again.
        mAlarmIntent = null;
    }

    /**
     * Persisted form of a scheduled task. Times are kept in milliseconds but packed in whole
     * seconds, so a round trip through toPack and the Pack constructor drops the sub-second part.
     */
    public static class GcmTask implements Packable {
        private long taskDbId;
        private String mTag; //KEY
        private boolean mNetworkRequired;
        private long mNextTryTime;
        /**
         * Any non-zero value switches calculateNextTryTime from the task's delay to the back-off
         * formula.
         */
        private int mBackOffCount;
        private long mDelay;
        private boolean mIsPeriodic;
        private int dbTaskTypeCode;

        public GcmTask() {
        }

        /**
         * Reads the fields written by toPack; taskDbId and dbTaskTypeCode are not in the pack and
         * stay 0.
         */
        public GcmTask(Pack pack) {
            mTag = pack.getString("tag");
            mNetworkRequired = pack.getBool("network_required");
            // Converts seconds back to milliseconds; the long multiplier keeps the product from
            // overflowing int.
            mNextTryTime = pack.getInt("next_try_time") * 1000L;
            mBackOffCount = pack.getInt("back_off_count");
            mDelay = pack.getInt("task_delay") * 1000;
            mIsPeriodic = pack.getBool("is_periodic");
        }

        /**
         * A one-off task ends here. A periodic one goes back to waiting with the next try time
         * from calculateNextTryTime.
         */
        public void onSuccess() {
            FallbackGcmNetworkManager.mInstance.removePendingTask(this);
            if (mIsPeriodic) {
                calculateNextTryTime();
                FallbackGcmNetworkManager.mInstance.addTask(this, true);
                // The alarm may have stopped while the task was the only one and pending.
                FallbackGcmNetworkManager.mInstance.setCheckAlarm();
            }
        }

        /**
         * Takes the same path as onSuccess, so a failed one-off task is dropped, not retried.
         */
        public void onFail() {
            FallbackGcmNetworkManager.mInstance.removePendingTask(this);
            if (mIsPeriodic) {
                calculateNextTryTime();
                FallbackGcmNetworkManager.mInstance.addTask(this, true);
                // The alarm may have stopped while the task was the only one and pending.
                FallbackGcmNetworkManager.mInstance.setCheckAlarm();
            }
        }

        /**
         * Unlike the other callbacks, this one retries one-off tasks as well, each time with a
         * longer back-off up to the cap.
         */
        public void onBackOff() {
            FallbackGcmNetworkManager.mInstance.removePendingTask(this);
            incrementBackOff();
            calculateNextTryTime();
            FallbackGcmNetworkManager.mInstance.addTask(this, true);
            FallbackGcmNetworkManager.mInstance.setCheckAlarm();
        }

        public String getTag() {
            return mTag;
        }

        public void setTag(String tag) {
            mTag = tag;
        }

        public boolean isNetworkRequired() {
            return mNetworkRequired;
        }

        public void setNetworkRequired(boolean networkRequired) {
            mNetworkRequired = networkRequired;
        }

        public long getNextTryTime() {
            return mNextTryTime;
        }

        public void setNextTryTime(long nextTryTime) {
            mNextTryTime = nextTryTime;
        }

        public int getBackOffCount() {
            return mBackOffCount;
        }

        public void setBackOffCount(int backOffCount) {
            mBackOffCount = backOffCount;
        }

        public long getDelay() {
            return mDelay;
        }

        public void setDelay(long delay) {
            mDelay = delay;
        }

        public boolean isPeriodic() {
            return mIsPeriodic;
        }

        public void setPeriodic(boolean periodic) {
            mIsPeriodic = periodic;
        }

        /**
         * With no back-offs, the next try is now plus the delay. Otherwise the delay is ignored
         * and the back-off formula applies: count 1 gives now + 2 s + 2 s.
         */
        public void calculateNextTryTime() {
            if (mBackOffCount == 0) {
                mNextTryTime = new Date().getTime() + mDelay;
            } else {
                mNextTryTime = new Date().getTime() + BACK_OFF_BASE * 1000 + (int) Math.pow(BACK_OFF_EXP, mBackOffCount) * 1000;
            }
        }

        /**
         * Capped at 10, so the back-off stops growing at 2 s + 1024 s.
         */
        public void incrementBackOff() {
            if (mBackOffCount < BACK_OFF_MAX) {
                mBackOffCount++;
            }
        }

        @Override
        public Pack toPack() {
            // Keys must match those read by GcmTask(Pack).
            Pack pack = new Pack();
            pack.putString("tag", mTag);
            pack.putBool("network_required", mNetworkRequired);
            pack.putInt("next_try_time", (int) (mNextTryTime / 1000));
            pack.putInt("back_off_count", mBackOffCount);
            pack.putInt("task_delay", (int) mDelay / 1000);
            pack.putBool("is_periodic", mIsPeriodic);
            return pack;
        }

        public long getTaskDbId() {
            return taskDbId;
        }

        public void setTaskDbId(long taskDbId) {
            this.taskDbId = taskDbId;
        }

        public int getDbTaskTypeCode() {
            return dbTaskTypeCode;
        }

        public void setDbTaskTypeCode(int dbTaskType) {
            this.dbTaskTypeCode = dbTaskType;
        }
    }

    /**
     * Tasks are keyed by tag, so a store holds at most one task per tag. The store uses the outer
     * manager's context and database helper.
     */
    private class TaskStore implements Iterable<GcmTask> {
        private Map<String, GcmTask> mTasks;
        private String mKey;

        /**
         * Loads tasks from a list stored under the key in KeyStore; save still writes to the
         * database.
         */
        public TaskStore(String key) {
            mKey = key;
            mTasks = new HashMap<>();
            ListPack taskList = KeyStore.getInstance(mContext).getListPack(key, null);
            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    Pack taskData = (Pack) taskList.get(i);
                    GcmTask task = new GcmTask(taskData);
                    add(task);
                }
            }
        }

        /**
         * Builds the store from database rows; a null list gives an empty store.
         */
        public TaskStore(List<GcmTask> taskList) {
            mTasks = new HashMap<>();

            if (taskList != null) {
                for (int i = 0; i < taskList.size(); i++) {
                    GcmTask task = taskList.get(i);
                    add(task);
                }
            }
        }

        public void add(GcmTask task) {
            mTasks.put(task.getTag(), task);
        }

        /**
         * Deletes the row by the id from the last save; a task that was never saved keeps id 0.
         */
        public void remove(GcmTask task) {
            mTasks.remove(task.getTag());
            taskDbOperation.removeTask(task.taskDbId);
        }

        public GcmTask getTaskByTag(String tag) {
            return mTasks.get(tag);
        }

        /**
         * Inserts every task in the store each time, not just changed ones, and stores the
         * returned id on the task for remove.
         */
        public void save() {
            for (GcmTask task : mTasks.values()) {
                long dbId = taskDbOperation.insertTask(task);
                task.setTaskDbId(dbId);
            }
        }

        public int size() {
            return mTasks.size();
        }

        /**
         * Iterates the live map values, so the store must not change during iteration.
         */
        @Override
        public Iterator<GcmTask> iterator() {
            return mTasks.values().iterator();
        }
    }
}
