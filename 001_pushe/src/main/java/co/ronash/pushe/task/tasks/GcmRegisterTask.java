package co.ronash.pushe.task.tasks;

import android.content.Context;
import android.util.Log;

import co.ronash.pushe.PushConfig;
import co.ronash.pushe.core.registration.RegistrationStore;
import co.ronash.pushe.device.DeviceCollector;
import co.ronash.pushe.internal.log.LogDetails;
import co.ronash.pushe.internal.log.Logger;
import co.ronash.pushe.task.Task;
import co.ronash.pushe.task.TaskResult;
import co.ronash.pushe.task.annotation.Schedule;
import co.ronash.pushe.task.annotation.TaskMarker;
import co.ronash.pushe.util.DataMap;
import co.ronash.pushe.util.PusheException;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * This task represents registration process
 *
 */
@TaskMarker
@Schedule(requiresNetwork = true, persisted = true, replaceCurrent = true)
public class GcmRegisterTask implements Task {
    @Override
    public TaskResult execute(Context context, DataMap data) {
        RegistrationStore registrationStore = new RegistrationStore(context);
        if (PushConfig.getInstance(context).getMode() == 1) {
            registrationStore.saveToken(PushConfig.getInstance(context).getToken());
        } else {

            Log.i("Pushe", "Trying to register to GCM");
            new DeviceCollector(context);
            String instanceId = registrationStore.getInstanceId();

            try {
                String senderID = PushConfig.getInstance(context).getSenderId();
                InstanceID instanceID = InstanceID.getInstance(context);
                String token = instanceID.getToken(senderID, "GCM", null);
                if (token == null) {
                    Logger.warning("GCM register, Invalid token received from GCM, token is null ");
                    return TaskResult.RESCHEDULE;
                } else if (token.length() < 100) {
                    Logger.warning("GCM register, Invalid token received from GCM, token length is less than 100", new LogDetails("token", token));
                    return TaskResult.RESCHEDULE;
                } else {
                    Logger.info("Successfully registered to GCM", new LogDetails("Instance ID", instanceId, "Sender ID", PushConfig.getInstance(context).getSenderId(), "Token", token));
                    if (!token.equals(PushConfig.getInstance(context).getToken())) {
                        registrationStore.clearRegistration();
                    }
                    registrationStore.saveToken(token);
                    Log.i("Pushe", "Successfully registered to GCM");
                }
            } catch (IOException | PusheException ex) {
                Logger.error("Registering with GCM server failed - " + ex.getLocalizedMessage(), new LogDetails("Message", ex.getMessage()));
                Log.e("Pushe", "Registering with GCM server failed. " + ex.getLocalizedMessage());

                return TaskResult.RESCHEDULE;
            }
        }

        return TaskResult.SUCCESS;
    }
}
