// Stand-in for the Firebase messaging client's RemoteMessage (the push cloud is not reachable here):
// one message with an id, an address and a map of string data.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final String mTo;
    private final String mFrom;
    private final String mMessageId;
    private final Map<String, String> mData;

    RemoteMessage(String to, String from, String messageId, Map<String, String> data) {
        mTo = to;
        mFrom = from;
        mMessageId = messageId;
        mData = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return mData;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getTo() {
        return mTo;
    }

    /**
     * The sender of a message delivered by the cloud; null for a message built on the device.
     */
    public String getFrom() {
        return mFrom;
    }

    /**
     * Only the id and data can be set, unlike the real builder, which also takes a TTL, message
     * type and collapse key.
     */
    public static class Builder {
        private final String mTo;
        private String mMessageId;
        private final Map<String, String> mData = new LinkedHashMap<>();

        public Builder(String to) {
            mTo = to;
        }

        public Builder setMessageId(String messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setData(Map<String, String> data) {
            mData.clear();
            mData.putAll(data);
            return this;
        }

        public Builder addData(String key, String value) {
            mData.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(mTo, null, mMessageId, mData);
        }
    }
}
