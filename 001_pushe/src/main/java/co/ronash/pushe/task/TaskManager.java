/*
 * Schedules and runs the core's tasks. A task whose factory is a GcmTaskBuilder gets a tag built
 * from its type and data. Its type and data are saved in KeyStore under that tag, and the task
 * goes to FallbackGcmNetworkManager; FallbackGcmTaskRunner later calls runGcmTask with that tag.
 * runGcmTask rebuilds the task from the saved data, runs it and reports the result, then deletes
 * the data once no task with that tag remains. Both sides lock the instance, so saving, scheduling
 * and the final delete never interleave.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.util.Pack;

import com.google.android.gms.gcm.Task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one entry for scheduling tasks. Play services are absent, so every GcmTaskBuilder task goes
 * through FallbackGcmNetworkManager; its data is kept in KeyStore under the task's tag until the
 * task is done. Other tasks run at once on a background thread.
 */
public class TaskManager {
    /**
     * Keeps task data keys apart from other KeyStore keys.
     */
    private static final String TASK_DATA_PREFIX = "T##";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile TaskManager mInstance;
    private Context mContext;
    /**
     * Runs the other tasks one after another, in the order they were scheduled, and ignores their
     * results.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private TaskManager(Context context) {
        mContext = context;
    }

    public static TaskManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TaskManager.class) {
                if (mInstance == null) {
                    // The application context is kept, so the singleton holds no activity or
                    // service.
                    mInstance = new TaskManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * The tag is the type name plus the data's JSON, so the same task with the same data replaces a
     * pending one. The data may be null.
     */
    public void scheduleTask(PusheTaskType taskType, final Pack data) {
        TaskFactory factory = taskType.getFactory();
        if (factory == null) {
            Logger.warning("No factory for task type, task not scheduled", new LogData("Task Type", taskType.name()));
            return;
        }

        if (factory instanceof GcmTaskBuilder) {
            // For UPSTREAM_SEND with {"message_id":"3f2a9c01"}, the tag is
            // UPSTREAM_SEND_{"message_id":"3f2a9c01"}, and null data gives just UPSTREAM_SEND.
            String tag = taskType.name() + (data == null ? "" : "_" + data.toJson());
            Task task = ((GcmTaskBuilder) factory).buildTaskBuilder()
                    .setTag(tag)
                    .build();
            Pack taskPack = new Pack();
            taskPack.putString("task_type", taskType.name());
            if (data != null)
                taskPack.putPack("task_data", data);
            // The data is saved before scheduling, so a due task finds it. The lock pairs this
            // with the check and delete in runGcmTask, so data saved for a new schedule is not
            // deleted by a run that has just ended.
            synchronized (this) {
                KeyStore.getInstance(mContext).putPack(getTaskDataKey(tag), taskPack);
                FallbackGcmNetworkManager.getInstance(mContext).schedule(task);
            }
        } else {
            final PusheTask task = factory.buildTask();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    task.runTask(mContext, data);
                }
            });
        }
    }

    public void checkDueTasks() {
        FallbackGcmNetworkManager.getInstance(mContext).checkDueGcmTasks();
    }

    /**
     * Runs the pending task of the given tag on the calling thread and reports the result to
     * FallbackGcmNetworkManager: success and failure end it, a reschedule backs it off until the
     * task's retry limit (a negative limit never ends the retries).
     */
    public void runGcmTask(String tag) {
        FallbackGcmNetworkManager.GcmTask gcmTask =
                FallbackGcmNetworkManager.getInstance(mContext).getPendingTaskByTag(tag);
        if (gcmTask == null) {
            Logger.warning("No pending task found for tag", new LogData("Tag", tag));
            return;
        }

        KeyStore keyStore = KeyStore.getInstance(mContext);
        Pack taskPack = keyStore.getPack(getTaskDataKey(tag));
        // Without its data the task can't be built, so it is ended as failed.
        if (taskPack == null) {
            Logger.error("No task stored for tag, dropping it", new LogData("Tag", tag));
            gcmTask.onFail();
            return;
        }
        PusheTaskType taskType = PusheTaskType.valueOf(taskPack.getString("task_type"));
        Pack data = taskPack.getPack("task_data");

        PusheTask task = taskType.getFactory().buildTask();
        int result = task.runTask(mContext, data);

        if (result == PusheTask.RESULT_RESCHEDULE) {
            int maxRetryCount = task.getMaxRetryCount();
            // With a limit of 3, a reschedule backs off while the back-off count is 0, 1 or 2 and
            // becomes a failure at 3.
            if (maxRetryCount < 0 || gcmTask.getBackOffCount() < maxRetryCount) {
                // Saved again, since the task may have changed its data for the next run.
                keyStore.putPack(getTaskDataKey(tag), taskPack);
                gcmTask.onBackOff();
                return;
            }
            Logger.warning("Task reached its retry limit", new LogData("Tag", tag));
            result = PusheTask.RESULT_FAILURE;
        }

        if (result == PusheTask.RESULT_SUCCESS) {
            gcmTask.onSuccess();
        } else {
            gcmTask.onFail();
        }
        // A periodic task, or one asked for again while it ran, still needs its data.
        synchronized (this) {
            if (!FallbackGcmNetworkManager.getInstance(mContext).hasTask(tag)) {
                keyStore.delete(getTaskDataKey(tag));
            }
        }
    }

    private String getTaskDataKey(String tag) {
        // For example, the tag REGISTER gives the key T##REGISTER.
        return TASK_DATA_PREFIX + tag;
    }
}
