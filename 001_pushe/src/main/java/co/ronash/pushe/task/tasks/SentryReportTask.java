/*
 * Sends all cached Sentry events as a background task. Any Throwable from the send becomes a
 * reschedule, so no error leaves runTask. The factory builds a one-off GCM task that needs a
 * connected network and is not persisted. It may run within the first second and replaces any
 * pending task with the same tag.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.util.Pack;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.joshdholtz.sentry.Sentry;

public class SentryReportTask extends PusheTask {
    @Override
    public int runTask(Context context, Pack data) {
        try {
            Sentry.sendAllCachedCapturedEvents();
            return RESULT_SUCCESS;
        } catch (Throwable e) {
            return RESULT_RESCHEDULE;
        }
    }


    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.SENTRY_REPORT;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {

        /**
         * End of the execution window in seconds, counted from zero.
         */
        private static final int MAX_WINDOW = 1;

        @Override
        public PusheTask buildTask() {
            return new SentryReportTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            return new OneoffTask.Builder()
                    .setExecutionWindow(0, MAX_WINDOW)
                    .setPersisted(false)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setUpdateCurrent(true);
        }
    }
}
