package co.ronash.pushe.controller.controllers;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.message.downstream.DownstreamMessage;
import co.ronash.pushe.message.downstream.UpdateSubscriptionsDownstreamMessage;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskManager;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.topic.TopicStore;
import co.ronash.pushe.util.Pack;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes to and unsubscribes from push topics, keeping TopicStore in step, and answers the
 * server's UPDATE_SUBSCRIPTIONS message by doing the same for the topics it names.
 */
public class SubscriptionController implements DownstreamApiController {
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_UNSUBSCRIBE = "unsubscribe";

    /**
     * Topic codes cannot hold a comma, so a list is kept as the codes joined by commas.
     */
    private static final String TOPIC_SEPARATOR = ",";

    private Context mContext;

    public SubscriptionController(Context context) {
        mContext = context;
    }

    /**
     * Subscribes for ACTION_SUBSCRIBE and unsubscribes for any other action. Returns the topics the
     * push client refused, to be tried again.
     */
    public List<Topic> attemptTopicSubscription(String action, List<Topic> topics) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        List<Topic> remaining = new ArrayList<>();
        for (Topic topic : topics) {
            try {
                if (ACTION_SUBSCRIBE.equals(action)) {
                    messaging.subscribeToTopic(topic.getCode());
                    TopicStore.getInstance().addTopic(mContext, topic);
                } else {
                    messaging.unsubscribeFromTopic(topic.getCode());
                    TopicStore.getInstance().removeTopic(mContext, topic);
                }
            } catch (IllegalArgumentException e) {
                Logger.warning("Topic subscription failed - " + e.getLocalizedMessage(),
                        new LogData("Topic", topic.getCode(), "Action", action));
                remaining.add(topic);
            }
        }
        return remaining;
    }

    public List<Topic> topicListFromString(String topics) {
        List<Topic> topicList = new ArrayList<>();
        for (String code : topics.split(TOPIC_SEPARATOR)) {
            if (!code.isEmpty())
                topicList.add(new Topic(code));
        }
        return topicList;
    }

    public String topicListToString(List<Topic> topics) {
        StringBuilder sb = new StringBuilder();
        for (Topic topic : topics) {
            if (sb.length() > 0)
                sb.append(TOPIC_SEPARATOR);
            sb.append(topic.getCode());
        }
        return sb.toString();
    }

    /**
     * Schedules a subscription task for the given topics.
     */
    public void scheduleSubscription(String action, List<Topic> topics) {
        Pack data = new Pack();
        data.putString("task_action", action);
        data.putString("topics", topicListToString(topics));
        TaskManager.getInstance(mContext).scheduleTask(PusheTaskType.SUBSCRIBE, data);
    }

    @Override
    public void handleDownstreamMessage(DownstreamMessage message) {
        UpdateSubscriptionsDownstreamMessage update = (UpdateSubscriptionsDownstreamMessage) message;
        List<Topic> topics = new ArrayList<>();
        for (String code : update.getTopics()) {
            topics.add(new Topic(code));
        }
        if (topics.isEmpty())
            return;
        scheduleSubscription(update.getAction(), topics);
    }
}
