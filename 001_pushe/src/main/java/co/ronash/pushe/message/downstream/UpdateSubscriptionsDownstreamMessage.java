package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

/**
 * The server's request to renew the topic subscriptions; it carries no data of its own.
 */
public class UpdateSubscriptionsDownstreamMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.UPDATE_SUBSCRIPTIONS;
    }

    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            UpdateSubscriptionsDownstreamMessage message = new UpdateSubscriptionsDownstreamMessage();
            populateMessage(message, data);
            return message;
        }
    }
}
