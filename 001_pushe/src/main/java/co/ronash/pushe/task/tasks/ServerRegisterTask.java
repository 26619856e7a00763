/*
 * Drives registration with the push server from the token state in SenderInfo. With no token it
 * starts registration through RegisterController. With an unsynced token it sends a register
 * upstream message and asks to run again. With a synced token it does nothing. The factory's GCM
 * builder needs a connected network, allows a window of up to one second and replaces a pending
 * task with the same tag.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.location.NoGoodLocationException;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.upstream.RegisterUpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.io.IOException;

public class ServerRegisterTask extends PusheTask{
    @Override
    public int runTask(Context context, Pack data) {
        // Read fresh on each run. The TOKEN_NOT_SYNCED reschedule loop ends only when a later run
        // reads a different state here.
        int tokenState = SenderInfo.getInstance(context).getTokenState();
        RegisterController controller = new RegisterController(context);

        // NO_TOKEN starts registration through the controller and succeeds. TOKEN_SYNCED needs
        // nothing and succeeds. Any other value is unusable and fails.
        switch (tokenState) {
            case SenderInfo.NO_TOKEN:
                controller.register();
                return RESULT_SUCCESS;
            case SenderInfo.TOKEN_NOT_SYNCED:
                // Reschedules even when the send succeeded, so every run in TOKEN_NOT_SYNCED is
                // reported as unfinished.
                sendTokenSync(context);
                return RESULT_RESCHEDULE;
            case SenderInfo.TOKEN_SYNCED:
                return RESULT_SUCCESS;
            default:
                // Unknown state!
                Logger.warning("Invalid value for Sender Info Token State: %d",
                        tokenState);
                return RESULT_FAILURE;
        }
    }

    /**
     * Builds the register message from the context and sends it once. Send failures are logged and
     * swallowed, so the caller cannot tell a failed send from a good one. This is why the
     * TOKEN_NOT_SYNCED branch reschedules either way.
     */
    private void sendTokenSync(Context context) {
        RegisterUpstreamMessage.Factory messageFactory =
                new RegisterUpstreamMessage.Factory();
        RegisterUpstreamMessage message = messageFactory
                .buildUpstreamMessage(context);
        try {
            Log.i("Pushe", "Trying to register to Pushe");
            new UpstreamSender(context).attemptSend(message, false);
        } catch (PusheFailedException | NoGoodLocationException | IOException e) {
            Logger.warning("Sending Upstream Message failed - " +
                    e.getLocalizedMessage());
        }
    }


    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.PUSHE_REGISTER;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {

        private static final int MAX_WINDOW = 1;

        @Override
        public PusheTask buildTask() {
            return new ServerRegisterTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            // Scheduling again while one task is pending replaces it, so repeated register
            // requests do not pile up.
            return new OneoffTask.Builder()
                    .setExecutionWindow(0, MAX_WINDOW)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setUpdateCurrent(true);
        }
    }
}
