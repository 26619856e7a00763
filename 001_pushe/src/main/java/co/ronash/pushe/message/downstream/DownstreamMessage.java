/*
 * Base for messages that arrive downstream. It adds a delivery flag and a numeric type to the
 * Pack. The Type enum ties each type code to the factory that rebuilds the message from a Pack and
 * to an API factory. MessageStore uses Type.fromCode to pick that factory when it reads a stored
 * message.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.controller.DownstreamApiFactory;
import co.ronash.pushe.controller.factory.NotificationApiFactory;
import co.ronash.pushe.controller.factory.QueryLocationApiFactory;
import co.ronash.pushe.controller.factory.SubscriptionApiFactory;
import co.ronash.pushe.controller.factory.SyncApplicationsApiFactory;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.util.Pack;

public abstract class DownstreamMessage extends Message {

    /**
     * Defaults to false; DownstreamMessageFactory.populateMessage sets it only when the Pack has
     * request_delivery.
     */
    private boolean mDeliveryRequired;

    public boolean isDeliveryRequired() {
        return mDeliveryRequired;
    }

    public void setDeliveryRequired(boolean deliveryRequired) {
        mDeliveryRequired = deliveryRequired;
    }

    @Override
    public MessageDirection getMessageDirection() {
        return MessageDirection.DOWNSTREAM;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // Both values are stored as strings, e.g. NOTIFICATION becomes type 1 and a required
        // delivery becomes true, which fromCode and Boolean.parseBoolean read back.
        pack.putString("type", String.valueOf(getMessageType().getTypeCode()));
        pack.putString("request_delivery", String.valueOf(mDeliveryRequired));
        return pack;
    }

    public abstract Type getMessageType();

    public enum Type {
        NOTIFICATION(1, new NotificationDownstreamMessage.Factory(), new NotificationApiFactory()),
        UPDATE_SUBSCRIPTIONS(12, new UpdateSubscriptionsDownstreamMessage.Factory(), new SubscriptionApiFactory()),
        SYNC_APPS(14, new SyncApplicationsDownstreamMessage.Factory(), new SyncApplicationsApiFactory()),
        QUERY_LOCATION(11, new QueryLocationMessage.Factory(), new QueryLocationApiFactory());

        private int mTypeCode;
        private DownstreamMessageFactory mMessageFactory;
        private DownstreamApiFactory mApiFactory;

        Type(int typeCode, DownstreamMessageFactory factory, DownstreamApiFactory apiFactory) {
            mTypeCode = typeCode;
            mMessageFactory = factory;
            mApiFactory = apiFactory;
        }

        /**
         * Must list every constant's code, since codes are matched here rather than taken from the
         * constructors; a constant with no case can't be read back from the store, and any other
         * code returns null.
         */
        public static Type fromCode(int code) {
            switch (code) {
                case 1:
                    return NOTIFICATION;
                case 11:
                    return QUERY_LOCATION;
                case 12:
                    return UPDATE_SUBSCRIPTIONS;
                case 14:
                    return SYNC_APPS;
            }

            return null;
        }

        public int getTypeCode() {
            return mTypeCode;
        }

        public DownstreamMessageFactory getMessageFactory() {
            return mMessageFactory;
        }

        public DownstreamApiFactory getApiFactory() {
            return mApiFactory;
        }
    }

}
