// Stand-in for the Firebase messaging client's FirebaseMessaging (the push cloud is a server this
// device cannot reach). It keeps what the device sends upstream and the topics it subscribes to,
// so a host (the example, a test) can read them.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private final List<RemoteMessage> mSentMessages = new ArrayList<>();
    private final Set<String> mTopics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void send(RemoteMessage message) {
        if (message.getTo() == null) {
            throw new IllegalArgumentException("Missing 'to'");
        }
        // Only recorded: no server gets it, and no onMessageSent or onSendError follows, unlike
        // the real client.
        mSentMessages.add(message);
    }

    public synchronized void subscribeToTopic(String topic) {
        mTopics.add(checkTopic(topic));
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        mTopics.remove(checkTopic(topic));
    }

    /**
     * Upstream messages in the order they were sent.
     */
    public synchronized List<RemoteMessage> getSentMessages() {
        return Collections.unmodifiableList(new ArrayList<>(mSentMessages));
    }

    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(mTopics));
    }

    private static String checkTopic(String topic) {
        if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return topic;
    }
}
