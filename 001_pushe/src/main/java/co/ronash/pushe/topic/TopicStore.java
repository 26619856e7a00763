/*
 * Keeps the subscribed topic codes in KeyStore under a single key, as a Pack whose keys are the
 * codes and whose values are the placeholder "1". Each add or remove reads the whole Pack, changes
 * one entry and writes the whole Pack back. getTopics only reads it. The class is a lazily created
 * singleton.
 */
package co.ronash.pushe.topic;

import android.content.Context;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.util.Pack;

import java.util.Set;

public class TopicStore {
    private static final String KEYSTORE_KEY = "$#topics";

    private static final int ADD = 0;
    private static final int REMOVE = 1;

    private static volatile TopicStore mInstance;

    private TopicStore() {
    }

    public static TopicStore getInstance() {
        // Double-checked locking works here only because mInstance is volatile.
        if (mInstance == null)
            synchronized (TopicStore.class) {
                if (mInstance == null)
                    mInstance = new TopicStore();
            }

        return mInstance;
    }

    public void addTopic(Context context, String topic) {
        modify(context, topic, ADD);
    }

    public void addTopic(Context context, Topic topic) {
        addTopic(context, topic.getCode());
    }

    public void removeTopic(Context context, String topic) {
        modify(context, topic, REMOVE);
    }

    public void removeTopic(Context context, Topic topic) {
        removeTopic(context, topic.getCode());
    }

    public Set<String> getTopics(Context context) {
        Pack topicList = KeyStore.getInstance(context).getPack(KEYSTORE_KEY, null);
        if (topicList == null)
            topicList = new Pack();

        // Returns an empty set when nothing has been stored yet.
        return topicList.keySet();
    }

    private void modify(Context context, String topic, int action) {
        Pack topicList = KeyStore.getInstance(context).getPack(KEYSTORE_KEY, null);

        if (topicList == null)
            topicList = new Pack();

        // Adding a code that is already present leaves its entry unchanged, and removing an absent
        // code does nothing, but the Pack is written back in both cases.
        if (action == ADD)
            if (topicList.getString(topic, null) == null)
                topicList.putString(topic, "1");

        if (action == REMOVE)
            topicList.remove(topic);

        KeyStore.getInstance(context).putPack(KEYSTORE_KEY, topicList);
    }
}
