/*
 * Base for factories that rebuild downstream messages from a Pack; populateMessage sets the shared
 * id and delivery fields before a subclass adds its own.
 */
package co.ronash.pushe.message.downstream;

import co.ronash.pushe.util.Pack;

public abstract class DownstreamMessageFactory {

    public abstract DownstreamMessage buildMessage(Pack data);

    public void populateMessage(DownstreamMessage message, Pack data) {
        String messageId = data.getString("message_id", null);
        message.setMessageId(messageId);
        // An absent key leaves the flag as it was; only the text true, in any letter case, turns
        // it on.
        if (data.containsKey("request_delivery")) {
            String deliveryStr = data.getString("request_delivery", null);
            if (deliveryStr == null)
                message.setDeliveryRequired(false);
            else
                message.setDeliveryRequired(Boolean.parseBoolean(deliveryStr));
        }
    }
}
