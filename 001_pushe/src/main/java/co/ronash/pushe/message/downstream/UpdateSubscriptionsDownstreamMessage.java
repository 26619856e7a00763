/*
 * Holds a subscribe or unsubscribe request. The Factory fills the base message, reads the action
 * with subscribe as the default, and copies every topic item into a list of strings that getTopics
 * returns as is.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's request to subscribe to ("action" "subscribe", the default) or unsubscribe from
 * ("unsubscribe") the topic codes it names in its "topics" array.
 */
public class UpdateSubscriptionsDownstreamMessage extends DownstreamMessage {
    private String mAction;
    private List<String> mTopics = new ArrayList<>();

    public String getAction() {
        return mAction;
    }

    public List<String> getTopics() {
        return mTopics;
    }

    @Override
    public Type getMessageType() {
        return Type.UPDATE_SUBSCRIPTIONS;
    }

    public static class Factory extends DownstreamMessageFactory {

        @Override
        public DownstreamMessage buildMessage(Pack data) {
            UpdateSubscriptionsDownstreamMessage message = new UpdateSubscriptionsDownstreamMessage();
            populateMessage(message, data);
            message.mAction = data.getString("action", "subscribe");
            // A missing "topics" key gives an empty list, so the loop adds nothing.
            ListPack topics = data.getListPack("topics", new ListPack());
            // String.valueOf turns any item into text, so a JSON number 12 becomes "12".
            for (Object topic : topics)
                message.mTopics.add(String.valueOf(topic));
            return message;
        }
    }
}
