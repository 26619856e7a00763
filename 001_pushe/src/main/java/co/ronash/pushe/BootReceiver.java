package co.ronash.pushe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.service.RepeatRegistration;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms are cleared on reboot, so the weekly re-registration alarm is scheduled again
        // here.
        RepeatRegistration.scheduleRepeatRegistration(context);
    }
}
