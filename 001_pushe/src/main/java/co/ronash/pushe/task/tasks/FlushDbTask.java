package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.support.annotation.NonNull;

import co.ronash.pushe.dispatch.Dispatcher;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.annotation.Schedule;
import co.ronash.pushe.task.annotation.TaskMarker;
import co.ronash.pushe.util.DataMap;

/**
 * This task implements logic of flushing stored events
 *
 */
@TaskMarker
@Schedule(interval = 24 * 60 * 60 * 1000, requiresNetwork = true, persisted = true)
public class FlushDbTask implements Task {
    @NonNull
    @Override
    public TaskResult execute(Context context, DataMap data) {
        Logger.debug("FlushDB task is running...");
        Dispatcher.getInstance(context).flush(true);
        return TaskResult.SUCCESS;
    }
}
