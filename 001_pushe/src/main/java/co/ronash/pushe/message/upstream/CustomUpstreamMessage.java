/*
 * Carries an upstream message whose type code and payload come from the caller. toPack merges the
 * payload into the base Pack and then sets the id and this type code. The Factory strips those
 * keys again to rebuild the same payload from a stored Pack.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.util.IdGenerator;
import co.ronash.pushe.util.Pack;

/**
 * Upstream message with its own type code and a free Pack payload, e.g. a message for another
 * user or an analytics message.
 */
public class CustomUpstreamMessage extends UpstreamMessage {

    private int mTypeCode;
    private Pack mData;

    /**
     * A new message gets a generated id, as UpstreamMessageFactory gives its new messages.
     */
    public CustomUpstreamMessage(int typeCode, Pack data) {
        setMessageId(IdGenerator.generateUUID(8));
        mTypeCode = typeCode;
        mData = data;
    }

    /**
     * Every key of the payload goes at the top level, and "type" holds this message's own code.
     */
    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // Payload keys go in first, so a payload "message_id" or "type" is replaced by the
        // message's own values just below.
        if (mData != null)
            pack.putAll(mData);
        pack.putString("message_id", getMessageId());
        // Replaces the code that UpstreamMessage.toPack wrote for CUSTOM (20), so with a type code
        // of 1005 the Pack ends with "type" "1005".
        pack.putString("type", String.valueOf(mTypeCode));
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.CUSTOM;
    }

    public static class Factory extends UpstreamMessageFactory {

        /**
         * Keeps the stored type code, the stored id, and every other key as the payload.
         */
        @Override
        public UpstreamMessage buildMessage(Pack data) {
            Pack payload = new Pack(data);
            payload.remove("message_id");
            payload.remove("type");
            payload.remove("message_direction");
            // parseInt throws NumberFormatException when the stored type is not a decimal integer.
            CustomUpstreamMessage message = new CustomUpstreamMessage(
                    Integer.parseInt(data.getString("type")), payload);
            populateMessage(message, data);
            return message;
        }
    }
}
