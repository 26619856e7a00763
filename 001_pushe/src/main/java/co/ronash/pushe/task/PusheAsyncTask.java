/*
 * Base for tasks whose work is all in run: runTask ignores the data pack and always reports
 * RESULT_SUCCESS.
 */
package co.ronash.pushe.task;

import android.content.Context;

import co.ronash.pushe.util.Pack;

import java.util.UUID;

public abstract class PusheAsyncTask extends PusheTask {

    private String mId;

    public PusheAsyncTask(){
        // First 10 characters of a random UUID: eight hex digits, a hyphen and one more hex digit.
        setId(UUID.randomUUID().toString().substring(0, 10));
    }

    public abstract void run(Context context);

    @Override
    public int runTask(Context context, Pack data) {
        run(context);
        return RESULT_SUCCESS;
    }

    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.ASYNC_TASK;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
