/*
 * Upstream message reporting a response to a notification: the original message id, the action
 * taken and an optional button id. toPack writes these as strings. The Factory either rebuilds
 * them from a stored Pack or creates a new message with a fresh id from the values given.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.util.Pack;

public class NotificationUpstreamMessage extends UpstreamMessage {

    private String mOriginalMessageId;
    private String mResponseAction;
    private Integer mResponseButtonId;

    public String getOriginalMessageId() {
        return mOriginalMessageId;
    }

    public void setOriginalMessageId(String messageId) {
        mOriginalMessageId = messageId;
    }

    public String getResponseAction() {
        return mResponseAction;
    }

    public void setResponseAction(String responseAction) {
        this.mResponseAction = responseAction;
    }

    public Integer getResponseButtonId() {
        return mResponseButtonId;
    }

    public void setResponseButtonId(Integer responseButtonId) {
        this.mResponseButtonId = responseButtonId;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        pack.putString("original_message_id", mOriginalMessageId);
        pack.putString("response_action", mResponseAction);
        // No button means no key, which buildMessage reads back as null.
        if (mResponseButtonId != null)
            pack.putString("response_btn_id", String.valueOf(mResponseButtonId));
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.NOTIFICATION;
    }

    public static class Factory extends UpstreamMessageFactory {

        @Override
        public UpstreamMessage buildMessage(Pack data) {
            NotificationUpstreamMessage message = new NotificationUpstreamMessage();
            populateMessage(message, data);
            // Absent keys come back as empty strings rather than null.
            message.setOriginalMessageId(data.getString("original_message_id", ""));
            message.setResponseAction(data.getString("response_action", ""));
            Integer responseId = null;
            try {
                // A missing key gives the empty string, so parseInt throws and the button id stays
                // null; a stored 2 gives back 2.
                responseId = Integer.parseInt(data.getString("response_btn_id", ""));
            } catch (NumberFormatException ignored) {
            }
            message.setResponseButtonId(responseId);
            return message;
        }

        public NotificationUpstreamMessage buildMessage(String originalMessageId, String responseAction, Integer responseButton) {
            NotificationUpstreamMessage message = new NotificationUpstreamMessage();
            // Takes a newly generated id, unlike the Pack variant, which restores the stored one.
            populateMessage(message);
            message.setOriginalMessageId(originalMessageId);
            message.setResponseAction(responseAction);
            message.setResponseButtonId(responseButton);
            return message;
        }
    }
}
