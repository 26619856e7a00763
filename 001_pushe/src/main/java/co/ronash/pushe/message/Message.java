/*
 * Base for every message: it holds the id and writes it into a Pack under message_id, while
 * subclasses add their own fields to toPack and report their direction.
 */
package co.ronash.pushe.message;

import co.ronash.pushe.util.Pack;

public abstract class Message {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NONE = -1;

    private String mMessageId;

    public Pack toPack() {
        Pack pack = new Pack();
        pack.putString("message_id", mMessageId);
        return pack;
    }

    public abstract MessageDirection getMessageDirection();
    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }
}
