/*
 * Runs as a background task that looks up a stored notification message by the id in its input
 * pack, shows it through NotificationController, and then removes it from the message store. Input
 * that can never work ends with failure. A failed build asks for a reschedule and keeps the
 * message stored, so the next run can find it again. The factory creates the task and a one-off
 * GCM builder that is persisted and waits for a connected network.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.controller.controllers.NotificationController;
import co.ronash.pushe.exceptions.NotificationBuildFailed;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.util.Pack;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

/**
 * Shows a stored notification message by its id. Returns RESULT_FAILURE when the input can never
 * work: no data, no id, or a missing or non-notification message. Returns RESULT_RESCHEDULE only
 * when building the notification fails.
 */
public class NotificationBuildTask extends PusheTask {

    /**
     * End of the GCM execution window in seconds. The window starts at zero, so the scheduler may
     * run the task any time in its first 30 seconds.
     */
    private static final int MAX_WINDOW = 30;
    /**
     * Reported through getMaxRetryCount as this task type's retry limit.
     */
    private static final int MAX_RETRY_COUNT = 5;

    @Override
    public int runTask(Context context, Pack data) {
        if (data == null) {
            Logger.warning("No data given to Notification Build Task");
            return RESULT_FAILURE;
        }

        // With a null default, a missing key reaches the failure branch below instead of passing
        // on an empty id.
        String messageId = data.getString("message_id", null);
        if (messageId == null) {
            Logger.error("No message id given in Notification Build Task");
            return RESULT_FAILURE;
        }

        NotificationDownstreamMessage msg;
        try {
            // The cast checks the stored type here. A message of any other type throws
            // ClassCastException, which is caught below as invalid input.
            msg = (NotificationDownstreamMessage) MessageStore.getInstance()
                    .getMessage(context, messageId);
        } catch (MessageStore.NoSuchMessageException e) {
            Logger.error("Message not found in Notification Build Task",
                    new LogData("Message ID", messageId));
            return RESULT_FAILURE;
        } catch (ClassCastException e) {
            Logger.error("Invalid message given to Notification Build Task",
                    new LogData("Message ID", messageId));
            return RESULT_FAILURE;
        }

        try {
            // Only NotificationBuildFailed becomes a reschedule. Any other exception from the
            // controller passes up to the caller.
            new NotificationController(context).showNotificationMessage(msg);
        } catch (NotificationBuildFailed notificationBuildFailed) {
            return RESULT_RESCHEDULE;
        }

        // The message is deleted only after it was shown. A rescheduled run leaves it in the store
        // for the next attempt.
        MessageStore.getInstance().deleteMessage(context, msg);

        return RESULT_SUCCESS;
    }

    @Override
    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }

    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.NOTIFICATION_BUILD;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {

        @Override
        public PusheTask buildTask() {
            return new NotificationBuildTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            // No start delay, persisted, and gated on a connected network.
            return new OneoffTask.Builder()
                    .setExecutionWindow(0, MAX_WINDOW)
                    .setPersisted(true)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED);
        }
    }
}
