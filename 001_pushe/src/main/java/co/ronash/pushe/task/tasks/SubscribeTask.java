/*
 * Applies a topic action, subscribe by default, to a list of topics passed in the pack as one
 * string, through SubscriptionController. Topics the controller returns as not done are written
 * back into the same pack under topics, and the task asks for a reschedule. The factory builds a
 * persisted one-off GCM task that needs a connected network and may run within 30 seconds.
 */
package co.ronash.pushe.task.tasks;

import android.content.Context;

import co.ronash.pushe.controller.controllers.SubscriptionController;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.task.GcmTaskBuilder;
import co.ronash.pushe.task.PusheTask;
import co.ronash.pushe.task.PusheTaskType;
import co.ronash.pushe.task.TaskFactory;
import co.ronash.pushe.topic.Topic;
import co.ronash.pushe.util.Pack;

import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;

import java.util.List;

public class SubscribeTask extends PusheTask{

    /**
     * Seconds from zero in which the scheduler may run the task.
     */
    public static final int MAX_WINDOW = 30;
    /**
     * Returned by getMaxRetryCount as this task's retry limit.
     */
    public static final int MAX_RETRY_COUNT = 3;

    @Override
    public int runTask(Context context, Pack data) {
        // A missing task_action is logged but not fatal. The action falls back to subscribe.
        String action = data.getString("task_action", null);
        if (action == null) {
            Logger.warning("No action defined for SubscribeTask");
            action = "subscribe";
        }

        SubscriptionController ctrl = new SubscriptionController(context);
        String topicsPack = data.getString("topics", null);
        if (topicsPack == null) {
            Logger.error("No topic list given for SubscribeTask, aborting task");
            return RESULT_FAILURE;
        }
        List<Topic> topicList = ctrl.topicListFromString(topicsPack);
        List<Topic> remainingTopics = ctrl.attemptTopicSubscription(action, topicList);
        // For example, three topics with one left over stores a one-topic string in the pack and
        // returns reschedule. An empty remainder is success.
        if (remainingTopics.size() == 0) {
            return RESULT_SUCCESS;
        } else {
            data.putString("topics", ctrl.topicListToString(remainingTopics));
            return RESULT_RESCHEDULE;
        }
    }

    @Override
    public int getMaxRetryCount() {
        return MAX_RETRY_COUNT;
    }


    @Override
    public PusheTaskType getTaskType() {
        return PusheTaskType.SUBSCRIBE;
    }

    public static class Factory extends TaskFactory implements GcmTaskBuilder {

        @Override
        public PusheTask buildTask() {
            return new SubscribeTask();
        }

        @Override
        public Task.Builder buildTaskBuilder() {
            return new OneoffTask.Builder()
                    .setExecutionWindow(0, MAX_WINDOW)
                    .setPersisted(true)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED);
        }
    }
}
