/*
 * Exposes a push-notification library to B4A code. Each instance method takes the caller's BA
 * object and forwards its context, plus the remaining arguments unchanged, to the matching static
 * Pushe call. The nested helper reads a JSON message string out of an incoming Intent. The wrapper
 * holds no fields of its own.
 */
package co.ronash.pushe.wrapper;

import android.content.Intent;
import android.util.Log;

import anywheresoftware.b4a.BA;

import co.ronash.pushe.Pushe;
import co.ronash.pushe.util.PusheFailedException;

import org.json.JSONException;

@BA.Version(1.34f)
@BA.ShortName("Pushe")
public class PusheWrapper {
    @BA.ShortName("PusheB4AUtil")
    public static class PusheB4AUtil {
        /**
         * Logs and returns the message extra when the Intent carries it. Otherwise it returns an
         * empty string rather than null, so callers can test for emptiness. A null Intent throws
         * NullPointerException at the hasExtra call.
         */
        public static String getPusheJsonMsg(Intent pIntent) {
            String jsonMsg = "";
            if (pIntent.hasExtra("")) {
                jsonMsg = pIntent.getStringExtra("");
                Log.d("Pushe-B4A", "New json message arrived: " + jsonMsg);
            }
            return jsonMsg;
        }
    }

    public void initialize(BA ba) {
        // The library's second initialization argument is fixed to false here, so B4A callers
        // cannot choose it.
        Pushe.initialize(ba.context, false);
    }

    public void subscribe(BA ba, String tagName) {
        Pushe.subscribe(ba.context, tagName);
    }

    public void unSubscribe(BA ba, String tagName) {
        Pushe.unsubscribe(ba.context, tagName);
    }

    public void notificationOff(BA ba) {
        Pushe.setNotificationOff(ba.context);
    }

    public void notificationOn(BA ba) {
        Pushe.setNotificationOn(ba.context);
    }

    public boolean pusheInitialized(BA ba) {
        return Pushe.isPusheInitialized(ba.context);
    }

    public String getPusheId(BA ba) {
        return Pushe.getPusheId(ba.context);
    }

    public void sendSimpleNotifToUser(BA ba, String pusheId, String title, String content) {
        Pushe.sendSimpleNotifToUser(ba.context, pusheId, title, content);
    }

    /**
     * JSONException and PusheFailedException from the library are not caught here and reach the
     * B4A caller.
     */
    public void sendAdvancedNotifToUser(BA ba, String pusheId, String notificationJson) throws JSONException, PusheFailedException {
        Pushe.sendAdvancedNotifToUser(ba.context, pusheId, notificationJson);
    }

    public void sendCustomJsonToUser(BA ba, String pusheId, String customJson) throws PusheFailedException {
        Pushe.sendCustomJsonToUser(ba.context, pusheId, customJson);
    }

    public void createNotificationChannel(BA ba, String channelId, String channelName, String description, int importance, boolean enableLight, boolean enableVibration, boolean showBadge, int ledColor, long[] vibrationPattern) {
        // Every channel setting is forwarded exactly as given, with no range or null checks on
        // importance, ledColor or vibrationPattern.
        Pushe.createNotificationChannel(ba.context, channelId, channelName, description, importance, enableLight, enableVibration, showBadge, ledColor, vibrationPattern);
    }

    public void removeNotificationChannel(BA ba, String channelId) {
        Pushe.removeNotificationChannel(ba.context, channelId);
    }
}
