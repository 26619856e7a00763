package co.ronash.pushe.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.db.KeyStore;

public class RepeatRegistration extends Service {
    private static final String tag = RepeatRegistration.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RegisterController registrationController = new RegisterController(this.getApplicationContext());
        registrationController.resetToken();
        registrationController.register();
        // If the service is killed, it is not restarted. The next weekly alarm runs registration
        // again.
        return Service.START_NOT_STICKY;
    }

    public static boolean isRepeatRegistered(Context context){
        KeyStore preferenceStore = KeyStore.getInstance(context);
        return preferenceStore.getInt("co.ronash.pushe.REPEAT_REGISTRATION", 0) != 0;
    }

    public static void scheduleRepeatRegistration(Context context) {
        int requestCode = 1234;
        Intent regIntent = new Intent("co.ronash.pushe.REPEAT_REGISTRATION");
        // The package keeps the service intent explicit, so only this app's service is started.
        regIntent.setPackage(context.getPackageName());
        // The fixed request code and FLAG_UPDATE_CURRENT make repeated calls reuse one
        // PendingIntent, so the alarm is replaced rather than duplicated; FLAG_IMMUTABLE is
        // required from SDK 31.
        PendingIntent regPendingIntent = PendingIntent.getService(
                context, requestCode, regIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The 600000 ms trigger is absolute elapsed time since boot, so scheduling later than that
        // fires the alarm at once. ELAPSED_REALTIME does not wake the device.
        AlarmManager regAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // First run 10 minutes after boot, then once a week
        regAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                600000L,
                AlarmManager.INTERVAL_DAY * 7,
                regPendingIntent);

        KeyStore preferenceStore = KeyStore.getInstance(context);
        preferenceStore.putInt("co.ronash.pushe.REPEAT_REGISTRATION", requestCode);
    }
}
