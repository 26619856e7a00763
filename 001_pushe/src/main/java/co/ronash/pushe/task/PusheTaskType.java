/*
 * Pairs each task kind with the TaskFactory that builds its task. ASYNC_TASK carries null, so
 * callers of getFactory must handle null for that kind.
 */
package co.ronash.pushe.task;

import co.ronash.pushe.task.tasks.GcmRegisterTask;
import co.ronash.pushe.task.tasks.NotificationBuildTask;
import co.ronash.pushe.task.tasks.NotificationHandleTask;
import co.ronash.pushe.task.tasks.SentryReportTask;
import co.ronash.pushe.task.tasks.ServerRegisterTask;
import co.ronash.pushe.task.tasks.SubscribeTask;
import co.ronash.pushe.task.tasks.UpstreamSendTask;

public enum PusheTaskType {

    ASYNC_TASK(null),
    GCM_REGISTER(new GcmRegisterTask.Factory()),
    PUSHE_REGISTER(new ServerRegisterTask.Factory()),
    NOTIFICATION_BUILD(new NotificationBuildTask.Factory()),
    NOTIFICATION_HANDLE(new NotificationHandleTask.Factory()),
    UPSTREAM_SEND(new UpstreamSendTask.Factory()),
    SUBSCRIBE(new SubscribeTask.Factory()),
    SENTRY_REPORT(new SentryReportTask.Factory());

    private TaskFactory mFactory;

    /**
     * Each constant builds its factory once when the enum class loads, so all lookups share that
     * one instance.
     */
    PusheTaskType(TaskFactory factory){
        mFactory = factory;
    }

    public TaskFactory getFactory() {
        return mFactory;
    }
}
