/*
 * Receives Firebase messaging callbacks as the app's messaging service and forwards each one,
 * except deleted-message notices, to a single FcmHandlerImpl built with this service as its
 * context.
 */
package co.ronash.pushe.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {
    private FcmHandlerImpl fcmHandlerImpl = new FcmHandlerImpl(this);

    public void onNewToken(String newToken) {
        fcmHandlerImpl.onNewToken(newToken);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The handler's boolean result is dropped because this platform callback returns nothing.
        fcmHandlerImpl.onMessageReceived(remoteMessage);
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
        fcmHandlerImpl.onMessageSent(msgId);
    }

    public void onSendError(String msgId, Exception exception) {
        fcmHandlerImpl.onSendError(msgId, exception);
    }
}
