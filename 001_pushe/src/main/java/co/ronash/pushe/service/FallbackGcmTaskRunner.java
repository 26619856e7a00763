/*
 * A service started with FallbackGcmNetworkManager's run action and a task tag. It hands the tag
 * to TaskManager.runGcmTask on a background executor and stops this start when the run ends.
 */
package co.ronash.pushe.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import co.ronash.pushe.task.FallbackGcmNetworkManager;
import co.ronash.pushe.task.TaskManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the task FallbackGcmNetworkManager found due, by its tag, one at a time off the main
 * thread. The intent is redelivered if the process dies mid-run, so the pending task is run again.
 */
public class FallbackGcmTaskRunner extends Service {
    /**
     * Static, so every start of the service shares one thread and task runs never overlap.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent == null || !FallbackGcmNetworkManager.ACTION_RUN_GCM_TASK.equals(intent.getAction())) {
            // A null intent, or an intent with another action, runs nothing and stops only this
            // start.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String tag = intent.getStringExtra(FallbackGcmNetworkManager.TASK_TAG_KEY);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TaskManager.getInstance(FallbackGcmTaskRunner.this).runGcmTask(tag);
                // stopSelf with a start id stops the service only if no later start has come in,
                // so a newer pending run is not cut short.
                stopSelf(startId);
            }
        });
        return START_REDELIVER_INTENT;
    }
}
