/*
 * Runs any due tasks through the shared TaskManager when the co.ronash.pushe.CHECK_TASKS broadcast
 * arrives.
 */
package co.ronash.pushe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.log.Logger;
import co.ronash.pushe.task.TaskManager;

public class FallbackGcmNetworkManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns here, so TaskManager is never obtained or checked for unrelated
        // broadcasts.
        if (!"co.ronash.pushe.CHECK_TASKS".equals(intent.getAction())) {
            return;
        }
        Logger.debug("Checking for due Gcm Tasks");
        TaskManager tm = TaskManager.getInstance(context);
        tm.checkDueTasks();
    }
}
