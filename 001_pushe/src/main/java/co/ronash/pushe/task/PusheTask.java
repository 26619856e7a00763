/*
 * Base for all tasks: runTask returns one of the three RESULT_ codes, and getTaskType ties the
 * task to its PusheTaskType.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.util.Pack;

public abstract class PusheTask{
    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_RESCHEDULE = 1;
    public final static int RESULT_FAILURE = 2;

    public abstract int runTask(Context context, Pack data);

    public abstract PusheTaskType getTaskType();

    public int getMaxRetryCount() {
        return -1;
    }
}
