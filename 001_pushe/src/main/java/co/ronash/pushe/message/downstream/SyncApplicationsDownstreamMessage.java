package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public class SyncApplicationsDownstreamMessage extends DownstreamMessage {
    @Override
    public Type getMessageType() {
        return Type.SYNC_APPS;
    }

    /**
     * Returns a new, empty message; no field, not even the id, is read from the pack.
     */
    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            return new SyncApplicationsDownstreamMessage();
        }
    }
}
