/*
 * Keeps the most recent custom JSON delivered by broadcast in a static field, pulling it out of
 * the intent with the wrapper's B4A helper.
 */
package co.ronash.pushe.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import co.ronash.pushe.wrapper.PusheWrapper;

/** The app's receiver for custom JSON, reading it as a B4A app does. */
public class JsonReceiver extends BroadcastReceiver {
    /**
     * Null until the first broadcast arrives; each later broadcast overwrites it, so only the
     * latest JSON is kept.
     */
    static String sLastJson;

    @Override
    public void onReceive(Context context, Intent intent) {
        sLastJson = PusheWrapper.PusheB4AUtil.getPusheJsonMsg(intent);
    }
}
