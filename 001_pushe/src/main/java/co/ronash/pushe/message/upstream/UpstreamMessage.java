/*
 * Base of every message sent to the server. toPack adds the subclass's type code, as decimal text,
 * to the Pack the base Message builds. The Type enum maps such a code back to the factory that
 * rebuilds the message and to the API factory for the server's acknowledgement. Codes that no
 * constant has fall back to CUSTOM.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.controller.ResponseApiFactory;
import co.ronash.pushe.controller.factory.RegisterApiFactory;
import co.ronash.pushe.controller.factory.SyncApplicationsApiFactory;
import co.ronash.pushe.message.Message;
import co.ronash.pushe.message.MessageDirection;
import co.ronash.pushe.util.Pack;

/**
 * Messages sent to the server; each subclass reports its Type so that a stored copy can be
 * rebuilt.
 */
public abstract class UpstreamMessage extends Message {

    @Override
    public MessageDirection getMessageDirection() {
        return MessageDirection.UPSTREAM;
    }

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        // Written as text, for example "10" for REGISTER, and subclasses with a code of their own,
        // such as CustomUpstreamMessage, overwrite it after this call.
        pack.putString("type", String.valueOf(getMessageType().getTypeCode()));
        return pack;
    }

    public abstract Type getMessageType();

    /**
     * Each constant links a wire code to its message factory and to the API factory that handles
     * the server's acknowledgement (null when nothing is done on it).
     */
    public enum Type {
        /**
         * Each constant holds one factory instance, shared by every message of that type.
         */
        NOTIFICATION(2, new NotificationUpstreamMessage.Factory(), null),
        REGISTER(10, new RegisterUpstreamMessage.Factory(), new RegisterApiFactory()),
        SYNC_APPS(14, new SyncApplicationsUpstreamMessage.Factory(), new SyncApplicationsApiFactory()),
        CUSTOM(20, new CustomUpstreamMessage.Factory(), null);

        private int mTypeCode;
        private UpstreamMessageFactory mMessageFactory;
        private ResponseApiFactory mApiFactory;

        Type(int typeCode, UpstreamMessageFactory factory, ResponseApiFactory apiFactory) {
            mTypeCode = typeCode;
            mMessageFactory = factory;
            mApiFactory = apiFactory;
        }

        /**
         * A code that no other constant has is a custom message, which keeps its own code.
         */
        public static Type fromCode(int code) {
            // A linear search over the constants: fromCode(14) gives SYNC_APPS, while fromCode(20)
            // and fromCode(1005) both give CUSTOM.
            for (Type type : values())
                if (type.mTypeCode == code)
                    return type;

            return CUSTOM;
        }

        public int getTypeCode() {
            return mTypeCode;
        }

        public UpstreamMessageFactory getMessageFactory() {
            return mMessageFactory;
        }

        public ResponseApiFactory getApiFactory() {
            return mApiFactory;
        }
    }
}
