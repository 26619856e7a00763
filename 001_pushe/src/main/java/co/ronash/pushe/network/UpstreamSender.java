/*
 * Moves upstream messages to the server in two steps. sendMessage stores the message and schedules
 * an UPSTREAM_SEND task that carries only its id. attemptSend flattens the message's Pack into
 * string data and adds the location where needed. It then records the message and sends it through
 * FirebaseMessaging, addressed to the sender id followed by the upstream domain.
 */
package co.ronash.pushe.network;

import android.content.Context;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.controller.controllers.QueryLocationController;
import co.ronash.pushe.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.location.NoGoodLocationException;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.MessageStore;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.PusheFailedException;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

/**
 * Sends upstream messages through the push client. Each sent message is recorded by its id, so
 * the server's acknowledgement can be matched to it.
 */
public class UpstreamSender {
    /**
     * Upstream messages are addressed to the sender id followed by this domain.
     */
    private static final String UPSTREAM_DOMAIN = "@gcm.googleapis.com";

    private Context mContext;

    public UpstreamSender(Context context) {
        mContext = context;
    }

    /**
     * Stores the message and schedules its sending, so it is sent when the network allows and
     * retried until it goes.
     */
    public void sendMessage(UpstreamMessage message) {
        // The task data holds only the id, so the message must be stored first. The tag becomes
        // "UPSTREAM_SEND_" plus {"message_id":...}, which gives one task per message.
        MessageStore.getInstance().storeMessage(mContext, message);
        Pack data = new Pack();
        data.putString("message_id", message.getMessageId());
        TaskManager.getInstance(mContext).scheduleTask(PusheTaskType.UPSTREAM_SEND, data);
    }

    /**
     * Sends the message now. Every top-level key of its Pack becomes a string in the message data,
     * nested Packs and ListPacks as their JSON text. The last known location is added when
     * withLocation is set and always to a reply to the server's location query.
     */
    public void attemptSend(UpstreamMessage message, boolean withLocation)
            throws IOException, PusheFailedException, NoGoodLocationException {
        Pack pack = message.toPack();
        // The type is compared as text with the QUERY_LOCATION downstream code, so a message whose
        // own code equals it gets the location even when withLocation is false.
        if (withLocation || String.valueOf(DownstreamMessage.Type.QUERY_LOCATION.getTypeCode())
                .equals(pack.getString("type", null))) {
            // Location keys are merged at the top level of the Pack and are sent as separate data
            // entries.
            pack.putAll(new QueryLocationController(mContext).getLastKnownLocation());
        }

        String senderId = SenderInfo.getInstance(mContext).getSenderId();
        RemoteMessage.Builder builder = new RemoteMessage.Builder(senderId + UPSTREAM_DOMAIN)
                .setMessageId(message.getMessageId());
        // With a Pack {"type":"20","data":{"a":1}}, "type" is sent as "20" and "data" as the text
        // {"a":1}.
        for (String key : pack.keySet()) {
            Object value = pack.get(key);
            if (value instanceof Pack) {
                builder.addData(key, ((Pack) value).toJson());
            } else if (value instanceof ListPack) {
                builder.addData(key, ((ListPack) value).toJsonArray().toString());
            } else {
                builder.addData(key, String.valueOf(value));
            }
        }

        // Recorded before the send, so the server's acknowledgement finds a matching entry.
        NotifAndUpstreamMsgsDbOperation.getInstance(mContext).insertMsg(message);
        FirebaseMessaging.getInstance().send(builder.build());
        Logger.debug("Upstream message sent", new LogData("Message ID", message.getMessageId(),
                "Type", pack.getString("type", null)));
    }
}
