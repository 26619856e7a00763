package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class QueryLocationMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.QUERY_LOCATION;
    }

    /**
     * Returns a new message with only the id and delivery flag read from the pack.
     */
    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            QueryLocationMessage message = new QueryLocationMessage();
            populateMessage(message, data);
            return message;
        }
    }
}
