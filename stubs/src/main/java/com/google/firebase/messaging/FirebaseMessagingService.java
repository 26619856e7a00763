// Stand-in for the Firebase messaging client's FirebaseMessagingService. The cloud delivers a
// message as a com.google.firebase.MESSAGING_EVENT intent whose string extras are the data; this
// base turns it into a RemoteMessage for onMessageReceived. Subclasses override the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String EXTRA_MESSAGE_ID = "google.message_id";
    private static final String EXTRA_FROM = "from";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only message events are handled here; nothing calls onNewToken, onDeletedMessages,
        // onMessageSent or onSendError, unlike the real service, which calls them for new tokens,
        // deleted messages and upstream results.
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Map<String, String> data = new LinkedHashMap<>();
            String from = null;
            String messageId = null;
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (EXTRA_MESSAGE_ID.equals(key)) {
                        messageId = String.valueOf(value);
                    } else if (EXTRA_FROM.equals(key)) {
                        from = String.valueOf(value);
                    } else if (value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(null, from, messageId, data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
