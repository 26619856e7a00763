package co.ronash.pushe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.controller.controllers.RegistrationController;
import co.ronash.pushe.log.PusheLog;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PusheLog.info("Package updated, invalidating GCM token");
        // An app update can leave the stored GCM token stale, so it is reset before registering
        // again.
        RegistrationController registrationController = new RegistrationController(context);
        registrationController.resetToken();
        registrationController.register();
    }
}
