/*
 * Clears the stored registration token and starts a fresh registration for every broadcast it
 * receives, without checking the intent action.
 */
package co.ronash.pushe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.log.Logger;

public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("Package updated, invalidating GCM token");
        RegisterController registrationController = new RegisterController(context);
        // The reset comes before register(), the same order the weekly RepeatRegistration service
        // uses.
        registrationController.resetToken();
        registrationController.register();
    }
}
