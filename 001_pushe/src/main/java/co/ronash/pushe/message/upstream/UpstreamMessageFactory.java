/*
 * Base for upstream message factories: buildMessage rebuilds a message from a Pack, and subclasses
 * set the id through one of two populateMessage variants.
 */
package co.ronash.pushe.message.upstream;

import co.ronash.pushe.message.Message;
import co.ronash.pushe.util.IdGenerator;
import co.ronash.pushe.util.Pack;

public abstract class UpstreamMessageFactory {

    public abstract UpstreamMessage buildMessage(Pack data);

    protected void populateMessage(Message message, Pack data) {
        String messageId = data.getString("message_id", null);
        message.setMessageId(messageId);
    }

    protected void populateMessage(Message message) {
        // Fresh messages get a new id from IdGenerator.
        message.setMessageId(IdGenerator.generateUUID(8));
    }
}
