package co.ronash.pushe.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Forwards FCM callbacks of a host application's own messaging service
 * to the internal FCM handler.
 */
public class FcmHandler {

    private FcmHandlerImpl fcmHandlerImpl;

    /**
     * Each handler builds its own FcmHandlerImpl bound to the given context.
     */
    public FcmHandler(Context context) {
        fcmHandlerImpl = new FcmHandlerImpl(context);
    }

    public void onNewToken(String newToken) {
        fcmHandlerImpl.onNewToken(newToken);
    }

    /**
     * It will be called when a message is received
     *
     * @param message received message
     */
    public boolean onMessageReceived(RemoteMessage message) {
        // Passes back the internal handler's boolean result. FcmService discards this value.
        return fcmHandlerImpl.onMessageReceived(message);
    }

    /**
     * Left empty on purpose: deleted-message notices are not forwarded.
     */
    public void onDeletedMessages() {
    }

    /**
     * Will be handled internally!
     *
     * @param msgId id of the sent message
     */
    public void onMessageSent(String msgId) {
        fcmHandlerImpl.onMessageSent(msgId);
    }

    /**
     * Will be handled internally!
     *
     * @param msgId     id of the sent message
     * @param exception error occurred
     */
    public void onSendError(String msgId, Exception exception) {
        fcmHandlerImpl.onSendError(msgId, exception);
    }

}
