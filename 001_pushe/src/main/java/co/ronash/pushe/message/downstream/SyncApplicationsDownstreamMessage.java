package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class SyncApplicationsDownstreamMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.SYNC_APPS;
    }

    /**
     * Returns a new message with only the id and delivery flag read from the pack.
     */
    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            SyncApplicationsDownstreamMessage message = new SyncApplicationsDownstreamMessage();
            populateMessage(message, data);
            return message;
        }
    }
}
