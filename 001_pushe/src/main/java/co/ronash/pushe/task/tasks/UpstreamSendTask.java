/*
 * Sends one stored upstream message as a persisted, one-off GCM network task and reports the
 * outcome to GcmNetworkManager. runTask reads "message_id" from the task pack and loads that
 * message from MessageStore. A missing pack, an unknown id or a non-upstream message returns
 * RESULT_FAILURE. A send exception returns RESULT_RESCHEDULE and leaves the message stored, and a
 * successful send deletes it. The nested Factory builds both the task and the OneoffTask builder
 * that schedules it.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.location.NoGoodLocationException;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.io.IOException;

public class UpstreamSendTask extends PusheTask {
    /**
     * Start and width of the execution window in seconds, so the task runs between 20 and 30
     * seconds after it is scheduled.
     */
    public static final int START_DELAY = 20;
    public static final int MAX_WINDOW = 10;

    @Override
    public int runTask(Context context, Pack taskPack) {
        if (taskPack == null) {
            Logger.warning("No data given to UpstreamSendTask, possibly because of a clean data");
            return GcmNetworkManager.RESULT_FAILURE;
        }
        String messageId = taskPack.getString("message_id", null);

        Message message = null;
        try {
            message = MessageStore.getInstance().getMessage(context, messageId);
        } catch (MessageStore.NoSuchMessageException e) {
            Logger.error("Invalid message id given for Upstream Send Task", new LogData("Message ID", messageId));
            return GcmNetworkManager.RESULT_FAILURE;
        }

        // The cast to UpstreamMessage in the send step relies on this check having passed.
        if (!MessageDirection.UPSTREAM.equals(message.getMessageDirection())) {
            Logger.error("Downstream message given for Upstream Send Task");
            return GcmNetworkManager.RESULT_FAILURE;
        }

        try {
            new UpstreamSender(context).attemptSend((UpstreamMessage) message, false);
        } catch (IOException | PusheFailedException | NoGoodLocationException e) {
            Logger.warning("Sending Upstream Message failed - " + e.getLocalizedMessage());
            // The message is not deleted here, so the rescheduled run can load it again by the
            // same id.
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }

        // Deletion happens only after a successful send, so every earlier exit keeps the message
        // in the store.
        MessageStore.getInstance().deleteMessage(context, message);
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.UPSTREAM_SEND;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {
        @Override
        public PusheTask buildTask() {
            return new UpstreamSendTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            // The persisted task survives a reboot and runs only while a network connection is
            // available.
            return new OneoffTask.Builder()
                    .setExecutionWindow(START_DELAY, START_DELAY + MAX_WINDOW)
                    .setPersisted(true)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED);
        }

    }
}
