package co.ronash.pushe.controller.controllers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import co.ronash.pushe.Pushe;
import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.exceptions.NotificationBuildFailed;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.NotificationDownstreamMessage;
import co.ronash.pushe.message.upstream.NotificationUpstreamMessage;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.receiver.NotificationActionReceiver;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.MaterialIconHelper;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.ScreenWaker;

import java.util.Random;

/**
 * Receives notification messages and shows them. A received message is recorded by its id, so a
 * duplicate is dropped, stored and handed to NotificationBuildTask, which calls
 * showNotificationMessage. Clicks, button clicks and dismissals reach NotificationActionReceiver.
 */
public class NotificationController implements DownstreamApiController {
    /**
     * The broadcast that hands a message's custom JSON to the app.
     */
    public static final String ACTION_CUSTOM_JSON = "co.ronash.pushe.CUSTOM_JSON";

    private static final String DEFAULT_CHANNEL_ID = "co.ronash.pushe.DEFAULT_CHANNEL";
    private static final String DEFAULT_CHANNEL_NAME = "Notifications";
    /**
     * The library's own drawable, used when the message names no icon the app has.
     */
    private static final String PLACEHOLDER_ICON = "pushe_ic_notification";

    private Context mContext;
    private Random mRandom = new Random();

    public NotificationController(Context context) {
        mContext = context;
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        NotifAndUpstreamMsgsDbOperation db = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        // Records of past days are no longer needed to spot duplicates.
        if (db.ifExistsOutDatedNotifs())
            db.removeOutDatedMsg();
        if (db.insertNotifMsg(message.getMessageId(), message.getMessageType().getTypeCode()) == 0) {
            Logger.debug("Duplicate notification message dropped",
                    new LogData("Message ID", message.getMessageId()));
            return;
        }

        MessageStore.getInstance().storeMessage(mContext, message);
        Pack data = new Pack();
        data.putString("message_id", message.getMessageId());
        TaskManager.getInstance(mContext).scheduleTask(PusheTaskType.NOTIFICATION_BUILD, data);
    }

    /**
     * Shows the notification, unless notifications are turned off, then hands the custom JSON to
     * the app and reports the delivery when the server asked for it.
     */
    public void showNotificationMessage(NotificationDownstreamMessage message) throws NotificationBuildFailed {
        if (message.hasNotification()) {
            if (KeyStore.getInstance(mContext).getInt(Pushe.NOTIFICATION_OFF, 0) == 1) {
                Logger.info("Notifications are off, notification not shown",
                        new LogData("Message ID", message.getMessageId()));
            } else {
                showNotification(message);
            }
        }

        if (message.getCustomContent() != null)
            sendCustomContent(message.getCustomContent());

        if (message.isDeliveryRequired()) {
            new UpstreamSender(mContext).sendMessage(new NotificationUpstreamMessage.Factory()
                    .buildMessage(message.getMessageId(), "delivered", null));
        }
    }

    private void showNotification(NotificationDownstreamMessage message) throws NotificationBuildFailed {
        int smallIcon = getIconResource(message.getIcon());
        if (smallIcon == 0)
            smallIcon = mContext.getResources().getIdentifier(PLACEHOLDER_ICON, "drawable",
                    mContext.getPackageName());
        if (smallIcon == 0)
            throw new NotificationBuildFailed("No notification icon found");

        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The same message always gets the same notification id, so showing it again replaces it.
        int notificationId = String.valueOf(message.getMessageId()).hashCode();

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(mContext, getChannelId(nm, message.getChannelId()));
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(smallIcon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(buildResponseIntent(notificationId, "clicked", message.getAction(),
                        message.getMessageId(), null))
                .setDeleteIntent(buildResponseIntent(notificationId, "dismissed", null,
                        message.getMessageId(), null));

        ListPack buttons = message.getButtons();
        if (buttons != null) {
            for (Object item : buttons) {
                Pack button = (Pack) item;
                builder.addAction(getIconResource(button.getString("icon", null)),
                        button.getString("text", ""),
                        buildResponseIntent(notificationId, "clicked", button.getPack("action"),
                                message.getMessageId(), button.getString("id", null)));
            }
        }

        if (message.isWakeScreen())
            ScreenWaker.wakeScreen(mContext);

        nm.notify(notificationId, builder.build());
        Logger.debug("Notification shown", new LogData("Message ID", message.getMessageId()));
    }

    /**
     * The message's channel when the app created it, else the library's default channel, created
     * here when missing.
     */
    private String getChannelId(NotificationManager nm, String channelId) {
        if (channelId != null) {
            if (nm.getNotificationChannel(channelId) != null)
                return channelId;
            Logger.warning("Notification channel not found, using the default channel",
                    new LogData("Channel ID", channelId));
        }
        nm.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT));
        return DEFAULT_CHANNEL_ID;
    }

    /**
     * 0 when no name is given or the app has no such drawable.
     */
    private int getIconResource(String materialName) {
        if (materialName == null)
            return 0;
        return MaterialIconHelper.getIconResourceByMaterialName(mContext, materialName);
    }

    /**
     * An explicit broadcast to NotificationActionReceiver with the inputs of NotificationHandleTask.
     * Each gets its own request code, so the intents of one notification do not replace each other.
     */
    private PendingIntent buildResponseIntent(int notificationId, String responseAction, Pack action,
                                              String messageId, String buttonId) {
        Intent intent = new Intent(mContext, NotificationActionReceiver.class);
        intent.putExtra("notification_id", String.valueOf(notificationId));
        intent.putExtra("response_action", responseAction);
        intent.putExtra("original_message_id", messageId);
        if (action != null)
            intent.putExtra("action", action.toJson());
        if (buttonId != null)
            intent.putExtra("response_btn_id", buttonId);
        return PendingIntent.getBroadcast(mContext, mRandom.nextInt(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The JSON goes under the extra key PusheB4AUtil.getPusheJsonMsg reads, only to this app.
     */
    private void sendCustomContent(Pack customContent) {
        Intent intent = new Intent(ACTION_CUSTOM_JSON);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("", customContent.toJson());
        mContext.sendBroadcast(intent);
    }
}
