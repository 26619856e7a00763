package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * This task represents registration process
 *
 */
public class GcmRegisterTask extends PusheTask {
    @Override
    public int runTask(Context context, Pack data) {
        SenderInfo senderInfo = SenderInfo.getInstance(context);

        Log.i("Pushe", "Trying to register to GCM");
        String instanceId = senderInfo.getInstanceId();

        try {
            String senderID = senderInfo.getSenderId();
            InstanceID instanceID = InstanceID.getInstance(context);
            String token = instanceID.getToken(senderID, "GCM", null);
            if (token == null) {
                Logger.warning("GCM register, Invalid token received from GCM, token is null ");
                return RESULT_RESCHEDULE;
            } else if (token.length() < 100) {
                Logger.warning("GCM register, Invalid token received from GCM, token length is less than 100", new LogData("token", token));
                return RESULT_RESCHEDULE;
            } else {
                Logger.info("Successfully registered to GCM", new LogData("Instance ID", instanceId, "Sender ID", senderInfo.getSenderId(), "Token", token));
                // A new token is not known to the server yet; a known one keeps its state.
                if (!token.equals(senderInfo.getToken())) {
                    senderInfo.setTokenState(SenderInfo.TOKEN_NOT_SYNCED);
                }
                senderInfo.setToken(token);
                Log.i("Pushe", "Successfully registered to GCM");
            }
        } catch (IOException | PusheFailedException ex) {
            Logger.error("Registering with GCM server failed - " + ex.getLocalizedMessage(), new LogData("Message", ex.getMessage()));
            Log.e("Pushe", "Registering with GCM server failed. " + ex.getLocalizedMessage());

            return RESULT_RESCHEDULE;
        }

        TaskManager.getInstance(context).scheduleTask(PusheTaskType.PUSHE_REGISTER, null);
        return RESULT_SUCCESS;
    }

    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.GCM_REGISTER;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {

        private static final int MAX_WINDOW = 1;

        @Override
        public PusheTask buildTask() {
            return new GcmRegisterTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            return new OneoffTask.Builder()
                    .setExecutionWindow(0, MAX_WINDOW)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setPersisted(true)
                    .setUpdateCurrent(true);
        }
    }
}
