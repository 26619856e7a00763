/*
 * Records in the key store when another package sends a NOTIFY_APP broadcast, ignoring broadcasts
 * without a caller package name or from this app's own package.
 */
package co.ronash.pushe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.log.Logger;

public class PusheAppExistsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("co.ronash.pushe.NOTIFY_APP".equals(intent.getAction())) {
            String callerPackageName = intent.getStringExtra("caller_package_name");
            // Ignore broadcasts sent by this app itself
            if (callerPackageName == null || callerPackageName.equals(context.getPackageName()))
                return;
            Logger.info("PusheAppExistsReceiver invoked ...");
            // Stores the current epoch milliseconds, overwriting any earlier value under this key.
            KeyStore.getInstance(context).putLong("last_upstream_time", System.currentTimeMillis());
        }
    }
}
