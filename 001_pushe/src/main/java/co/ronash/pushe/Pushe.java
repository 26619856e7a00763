package co.ronash.pushe;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import co.ronash.pushe.controller.controllers.RegisterController;
import co.ronash.pushe.controller.controllers.SubscriptionController;
import co.ronash.pushe.dagger.CoreComponentImpl;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.device.DeviceIDHelper;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.upstream.CustomUpstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.service.RepeatRegistration;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The library's public API for the host app.
 */
public class Pushe {
    /**
     * KeyStore int: 1 while notifications are turned off, 0 otherwise.
     */
    public static final String NOTIFICATION_OFF = "$notification_off";

    private Pushe() {
    }

    /**
     * Checks the app's co.ronash.pushe.token meta-data and starts registration when it is not
     * complete yet. forceRegister registers again even when it is. A bad token is refused with
     * its reason in the log.
     */
    public static void initialize(Context context, boolean forceRegister) {
        try {
            SenderInfo.getTokensFromManifest(context);
        } catch (PusheFailedException e) {
            Logger.error("Pushe initialization failed - " + e.getMessage());
            return;
        }
        // starts the parts that join the core, such as analytics
        CoreComponentImpl.getInstance(context);

        if (!RepeatRegistration.isRepeatRegistered(context)) {
            RepeatRegistration.scheduleRepeatRegistration(context);
        }
        RegisterController registerController = new RegisterController(context);
        if (forceRegister) {
            registerController.resetToken();
        }
        if (!SenderInfo.getInstance(context).isRegistrationComplete()) {
            registerController.register();
        }
        TaskManager.getInstance(context).scheduleTask(PusheTaskType.SENTRY_REPORT, null);
    }

    public static void subscribe(Context context, String topic) {
        new SubscriptionController(context).scheduleSubscription(SubscriptionController.ACTION_SUBSCRIBE,
                Collections.singletonList(new Topic(topic)));
    }

    public static void unsubscribe(Context context, String topic) {
        new SubscriptionController(context).scheduleSubscription(SubscriptionController.ACTION_UNSUBSCRIBE,
                Collections.singletonList(new Topic(topic)));
    }

    public static void setNotificationOff(Context context) {
        KeyStore.getInstance(context).putInt(NOTIFICATION_OFF, 1);
    }

    public static void setNotificationOn(Context context) {
        KeyStore.getInstance(context).putInt(NOTIFICATION_OFF, 0);
    }

    /**
     * True once the server has acknowledged the registration.
     */
    public static boolean isPusheInitialized(Context context) {
        return SenderInfo.getInstance(context).isRegistrationComplete();
    }

    /**
     * The id the server knows this device by, sent as device_id at registration.
     */
    public static String getPusheId(Context context) {
        return new DeviceIDHelper(context).getDeviceId();
    }

    public static void sendSimpleNotifToUser(Context context, String pusheId, String title, String content) {
        Pack notification = new Pack();
        notification.putString("title", title);
        notification.putString("content", content);
        sendToUser(context, pusheId, "notification", notification);
    }

    /**
     * notificationJson is a notification as the server sends it; text that is no JSON object
     * throws JSONException.
     */
    public static void sendAdvancedNotifToUser(Context context, String pusheId, String notificationJson)
            throws JSONException, PusheFailedException {
        sendToUser(context, pusheId, "notification", packFromJson(new JSONObject(notificationJson)));
    }

    /**
     * customJson reaches the other user's app as its custom JSON; text that is no JSON object
     * throws PusheFailedException.
     */
    public static void sendCustomJsonToUser(Context context, String pusheId, String customJson)
            throws PusheFailedException {
        JSONObject json;
        try {
            json = new JSONObject(customJson);
        } catch (JSONException e) {
            throw new PusheFailedException("Invalid custom json", e);
        }
        sendToUser(context, pusheId, "custom_content", packFromJson(json));
    }

    /**
     * Channels exist from Android 8.0 (API 26); on older versions nothing is done.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 String description, int importance, boolean enableLight,
                                                 boolean enableVibration, boolean showBadge, int ledColor,
                                                 long[] vibrationPattern) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        channel.enableLights(enableLight);
        channel.setLightColor(ledColor);
        // a non-empty pattern turns vibration on, so the switch comes after it
        channel.setVibrationPattern(vibrationPattern);
        channel.enableVibration(enableVibration);
        channel.setShowBadge(showBadge);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }

    public static void removeNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.deleteNotificationChannel(channelId);
    }

    /**
     * Sends the content upstream for the server to deliver to the device with the given pusheId.
     */
    private static void sendToUser(Context context, String pusheId, String key, Pack content) {
        Pack data = new Pack();
        data.putString("target_pushe_id", pusheId);
        data.putPack(key, content);
        new UpstreamSender(context).sendMessage(
                new CustomUpstreamMessage(UpstreamMessage.Type.CUSTOM.getTypeCode(), data));
    }

    private static Pack packFromJson(JSONObject json) throws PusheFailedException {
        try {
            return Pack.fromJsonObject(json);
        } catch (InvalidJsonException e) {
            throw new PusheFailedException("Invalid json", e);
        }
    }
}
