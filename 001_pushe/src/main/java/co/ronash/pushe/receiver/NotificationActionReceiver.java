/*
 * Turns a notification action broadcast into a NOTIFICATION_HANDLE task. It copies the extras into
 * a Pack, parses the action text into a nested Pack and schedules the task with that Pack as its
 * data.
 */
package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;

/**
 * Receives a notification's click, button click or dismissal, as NotificationController packed
 * it, and hands it to NotificationHandleTask. The action comes as JSON text and goes on as a Pack.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Pack data = new Pack();
        // A missing extra reads as null, and putString then leaves its key out of the Pack.
        data.putString("notification_id", intent.getStringExtra("notification_id"));
        data.putString("response_action", intent.getStringExtra("response_action"));
        data.putString("original_message_id", intent.getStringExtra("original_message_id"));
        if (intent.hasExtra("response_btn_id"))
            data.putString("response_btn_id", intent.getStringExtra("response_btn_id"));
        if (intent.hasExtra("action")) {
            try {
                data.putPack("action", Pack.fromJson(intent.getStringExtra("action")));
            } catch (InvalidJsonException e) {
                // Bad action JSON only drops the action, and the task is still scheduled with the
                // other fields.
                Logger.warning("Invalid notification action",
                        new LogData("Message ID", intent.getStringExtra("original_message_id")));
            }
        }
        // The data's JSON is part of the task tag, so an identical action that arrives while one
        // is pending replaces that pending task.
        TaskManager.getInstance(context).scheduleTask(PusheTaskType.NOTIFICATION_HANDLE, data);
    }
}
