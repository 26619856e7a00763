package co.ronash.pushe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.log.LogConfigurator;
import co.ronash.pushe.log.PusheLog;
import co.ronash.pushe.task.TaskManager;

public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging is set up before the action check, so it happens even for broadcasts that are
        // then ignored.
        PusheLog.initialize(context);
        LogConfigurator.configure(context);
        if (!"co.ronash.pushe.CHECK_TASKS".equals(intent.getAction())) {
            return;
        }
        PusheLog.debug("Checking for due Gcm Tasks");
        TaskManager tm = TaskManager.getInstance(context);
        tm.checkDueTasks();
    }
}
