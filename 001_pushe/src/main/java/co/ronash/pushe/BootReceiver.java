package co.ronash.pushe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.service.RepeatRegistration;
import co.ronash.pushe.task.TaskManager;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are cleared on reboot, so the weekly re-registration alarm is scheduled again
        // here.
        RepeatRegistration.scheduleRepeatRegistration(context);
        // The task alarm is cleared too; checking reloads the stored tasks and sets it again.
        TaskManager.getInstance(context).checkDueTasks();
    }
}
