/*
 * Turns push-messaging callbacks into core actions. Incoming data becomes a Pack and is dispatched
 * by its numeric type, either to a core DownstreamMessage handler or, for types the core does not
 * define, to the PostOffice as JSON. Acknowledgements and send errors are matched to sent messages
 * through records in NotifAndUpstreamMsgsDbOperation. Each record is taken and removed once, then
 * either passed to its type's response handler or sent again through UpstreamSender.
 */
package co.ronash.pushe.fcm;

import android.content.Context;

import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.db.NotifAndUpstreamMsgsDbOperation;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.messaging.PostOffice;
import co.ronash.pushe.network.UpstreamSender;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * Receives the push client's tokens, downstream messages and upstream acknowledgements. The
 * constructor only keeps the context: FcmService builds this before its base context is attached.
 */
public class FcmHandlerImpl {
    private Context mContext;

    public FcmHandlerImpl(Context context) {
        mContext = context;
    }

    /**
     * A new token has to be registered with the server again.
     */
    public void onNewToken(String newToken) {
        SenderInfo senderInfo = SenderInfo.getInstance(mContext);
        // Only a changed token resets the sync state. Registration is scheduled in both cases, and
        // an unchanged token keeps whatever state it had.
        if (!newToken.equals(senderInfo.getToken())) {
            senderInfo.setTokenState(SenderInfo.TOKEN_NOT_SYNCED);
        }
        // The new token is stored after the comparison because getToken must still return the old
        // token above.
        senderInfo.setToken(newToken);
        TaskManager.getInstance(mContext).scheduleTask(PusheTaskType.PUSHE_REGISTER, null);
    }

    /**
     * Returns false for a message without a numeric "type", and for a type neither the core nor a
     * mailbox of the analytics takes.
     */
    public boolean onMessageReceived(RemoteMessage message) {
        // For example, data {"type":"5","data":"{\"a\":1}"} gives type "5" as a string and data as
        // a nested Pack.
        Pack pack = packFromData(message.getData());
        int typeCode;
        try {
            // A missing type gives null, and Integer.parseInt(null) throws NumberFormatException,
            // so a missing type and a non-numeric type take the same path.
            typeCode = Integer.parseInt(pack.getString("type", null));
        } catch (NumberFormatException e) {
            Logger.debug("Message without a valid type received, ignoring it");
            return false;
        }
        // A message_id in the payload takes precedence; the message's own id is filled in only
        // when the payload has none.
        if (pack.getString("message_id", null) == null && message.getMessageId() != null)
            pack.putString("message_id", message.getMessageId());

        DownstreamMessage.Type type = DownstreamMessage.Type.fromCode(typeCode);
        // A null type means the core defines no message for this code. The PostOffice then gets
        // the raw code and the whole Pack as JSON, and its answer becomes this method's result.
        if (type == null) {
            return PostOffice.getInstance(mContext).receive(typeCode, pack.toJson());
        }

        Logger.debug("Downstream message received", new LogData("Type", String.valueOf(typeCode)));
        // A new handler is built for every message, so any state a handler keeps between messages
        // must be stored elsewhere, as SyncApplicationsController does in KeyStore.
        DownstreamMessage downstreamMessage = type.getMessageFactory().buildMessage(pack);
        // Exceptions from building or handling the message are not caught here and reach the
        // caller.
        type.getApiFactory().buildDownstreamHandler(mContext).handleDownstreamMessage(downstreamMessage);
        return true;
    }

    /**
     * The server's acknowledgement: the sent message is looked up by its id and handed to its
     * type's response handler, if the type has one.
     */
    public void onMessageSent(String msgId) {
        // The record is removed before the handler runs, so a repeated acknowledgement for the
        // same id finds nothing and returns early.
        UpstreamMessage message = takeSentMessage(msgId);
        if (message == null)
            return;
        UpstreamMessage.Type type = message.getMessageType();
        // For a type with no ApiFactory, the acknowledgement only removes the record.
        if (type.getApiFactory() != null) {
            type.getApiFactory().buildResponseApiHandler(mContext).handleUpstreamMessageResponse(message);
        }
    }

    /**
     * The server refused the message, so it is queued to be sent again.
     */
    public void onSendError(String msgId, Exception exception) {
        Logger.warning("Sending upstream message failed", new LogData("Message ID", msgId,
                "Error", String.valueOf(exception)));
        // The failed id's record is removed before the resend, so that id cannot be matched again.
        UpstreamMessage message = takeSentMessage(msgId);
        // A failure for an id with no record is only logged.
        if (message != null)
            new UpstreamSender(mContext).sendMessage(message);
    }

    /**
     * Rebuilds a sent message from its record and removes the record; null when none is known.
     */
    private UpstreamMessage takeSentMessage(String msgId) {
        NotifAndUpstreamMsgsDbOperation db = NotifAndUpstreamMsgsDbOperation.getInstance(mContext);
        Pack pack = db.findMsg(msgId);
        if (pack == null) {
            Logger.debug("No sent message known for id", new LogData("Message ID", msgId));
            return null;
        }
        // The record is removed before its type is checked, so a record of an unknown type is
        // dropped as well as skipped.
        db.removeMsgByMsgId(msgId);
        // Each stored record must carry a numeric "type". Otherwise parseInt throws
        // NumberFormatException, which is not caught here.
        UpstreamMessage.Type type = UpstreamMessage.Type.fromCode(Integer.parseInt(pack.getString("type")));
        if (type == null) {
            Logger.warning("Sent message of unknown type", new LogData("Message ID", msgId));
            return null;
        }
        // The message is rebuilt from the stored Pack by the type's factory, in the same way the
        // downstream path builds its messages.
        return type.getMessageFactory().buildMessage(pack);
    }

    /**
     * Values holding JSON object or array text become Packs and ListPacks; the others stay strings.
     */
    private Pack packFromData(Map<String, String> data) {
        Pack pack = new Pack();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            String value = entry.getValue();
            try {
                // Only a first character of "{" or "[" triggers parsing, so " {" with a leading
                // space stays a string.
                if (value != null && value.startsWith("{")) {
                    // continue skips the putString below, so the parsed value is not replaced by
                    // the raw text.
                    pack.putPack(entry.getKey(), Pack.fromJson(value));
                    continue;
                }
                if (value != null && value.startsWith("[")) {
                    pack.putListPack(entry.getKey(), ListPack.fromJsonArray(new JSONArray(value)));
                    continue;
                }
            } catch (InvalidJsonException | JSONException e) {
                // Not JSON after all; kept as the text it is.
            }
            // Null values skip both checks and reach this line too, so putString can receive null.
            pack.putString(entry.getKey(), value);
        }
        return pack;
    }
}
