/*
 * Saves messages in KeyStore as Packs and rebuilds them later. storeMessage adds the direction and
 * id to the message's own Pack and saves it under a tag made from the id. getMessage reads that
 * Pack back, checks its direction and type fields, and hands it to the factory held by the
 * matching Type enum. A missing or unreadable field ends in NoSuchMessageException, so callers see
 * the same failure for absent and corrupt entries.
 */
package co.ronash.pushe.message;

import android.content.Context;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.upstream.UpstreamMessage;
import co.ronash.pushe.util.Pack;

public class MessageStore {
    /**
     * Marked volatile so that the double-checked locking in getInstance gives other threads a
     * fully built instance.
     */
    private static volatile MessageStore mInstance;

    private MessageStore() {}

    public static MessageStore getInstance() {
        if (mInstance == null) {
            synchronized (MessageStore.class) {
                if (mInstance == null) {
                    mInstance = new MessageStore();
                }
            }
        }
        return mInstance;
    }

    public void storeMessage(Context context, Message message) {
        // A null id still stores, under the tag built from the string null, so all id-less
        // messages share one key.
        if (message.getMessageId() == null)
            Logger.warning("Storing message without id");
        Pack pack = message.toPack();
        // Written as the enum name, which MessageDirection.valueOf in getMessage reads back.
        pack.putString("message_direction", message.getMessageDirection().toString());
        // Put after toPack so the stored id is the message's own, whatever a subclass wrote under
        // that key.
        pack.putString("message_id", message.getMessageId());

        KeyStore.getInstance(context).putPack(getMessageTag(message), pack);
    }

    public void deleteMessage(Context context, Message message) {
        if (message.getMessageId() == null)
            Logger.warning("Deleting message without id");
        KeyStore.getInstance(context).delete(getMessageTag(message));
    }

    public void deleteMessage(Context context, String messageId) {
        KeyStore.getInstance(context).delete(getMessageTag(messageId));
    }

    /**
     * Example: id abc reads tag M##abc, and a Pack with message_direction DOWNSTREAM and type 11
     * goes to the QUERY_LOCATION factory.
     */
    public Message getMessage(Context context, String messageId) throws NoSuchMessageException {
        if (messageId == null)
            throw new NoSuchMessageException(null);

        Pack pack = KeyStore.getInstance(context).getPack(getMessageTag(messageId));

        if (pack == null)
            throw new NoSuchMessageException(messageId);

        String messageDirStr = pack.getString("message_direction", null);

        if (messageDirStr == null) {
            Logger.warning("Invalid message json when retrieving from message store: no message direction");
            throw new NoSuchMessageException(messageId);
        }

        MessageDirection messageDirection;

        try {
            messageDirection = MessageDirection.valueOf(messageDirStr);
        } catch (IllegalArgumentException ex) {
            Logger.warning("Invalid message direction when retrieving from message store",
                    new LogData("Message Direction", messageDirStr));
            throw new NoSuchMessageException(messageId);
        }

        String messageTypeStr = pack.getString("type", null);

        if (messageTypeStr == null) {
            Logger.warning("Invalid message json when retrieving from message store: no message type");
            throw new NoSuchMessageException(messageId);
        }

        if (messageDirection.equals(MessageDirection.DOWNSTREAM)) {
            DownstreamMessage.Type messageType;
            try {
                // A non-numeric type makes parseInt throw NumberFormatException, a subclass of
                // IllegalArgumentException, so the same catch handles it; an unknown code returns
                // null and is turned into that same exception.
                messageType = DownstreamMessage.Type.fromCode(Integer.parseInt(messageTypeStr));
                if (messageType == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException ex) {
                Logger.warning("Invalid message type when retrieving from message store",
                        new LogData("Message Type", messageTypeStr, "Message Direction", messageDirStr));
                throw new NoSuchMessageException(messageId);
            }
            // The factory gets the whole Pack, including message_id, and fills the fields of its
            // own subtype.
            return messageType.getMessageFactory().buildMessage(pack);

        } else if (messageDirection.equals(MessageDirection.UPSTREAM)) {
            UpstreamMessage.Type messageType;
            try {
                messageType = UpstreamMessage.Type.fromCode(Integer.parseInt(messageTypeStr));
                if (messageType == null)
                    throw new IllegalArgumentException();
            } catch (IllegalArgumentException ex) {
                Logger.warning("Invalid message type when retrieving from message store",
                        new LogData("Message Type", messageTypeStr));
                throw new NoSuchMessageException(messageId);
            }
            return messageType.getMessageFactory().buildMessage(pack);
        }
        throw new NoSuchMessageException(messageId);
    }

    /**
     * Every stored message key is the id with this prefix, so store, delete and get must all agree
     * on it.
     */
    private String getMessageTag(String messageId) {
        return "M##" + messageId;
    }

    private String getMessageTag(Message message) {
        return getMessageTag(message.getMessageId());
    }

    /**
     * The exception text names the id and prints null when none was given.
     */
    public static class NoSuchMessageException extends Exception {
        public NoSuchMessageException(String messageId) {
            super("No message stored with message id " + messageId);
        }
    }
}
