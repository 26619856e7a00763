package co.ronash.pushe.analytics

import co.ronash.pushe.analytics.event.Ecommerce
import co.ronash.pushe.analytics.event.Event
import co.ronash.pushe.EventAction
import co.ronash.pushe.analytics.messages.upstream.EcommerceMessage
import co.ronash.pushe.analytics.messages.upstream.EventMessage
import co.ronash.pushe.internal.PusheServiceApi
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.messaging.SendPriority

import javax.inject.Inject

/**
 * Every send here goes through the injected PostOffice with SendPriority.SOON.
 */
class PusheAnalytics @Inject constructor(private val postOffice: PostOffice) : PusheServiceApi {
    /**
     * Send Events to Pushe
     * @param event for sending events.
     *              You can set details like, name, action, ...
     *
     */
    fun sendEvent(event: Event) {
        // The action goes out in its string form, not as the enum value.
        postOffice.sendMessage(EventMessage(event.name, event.action.toString()), SendPriority.SOON)
    }

    /**
     * Send Events to Pushe
     * @param name for setting name of event.
     *
     */
    fun sendEvent(name: String) {
        // A bare name is sent with the CUSTOM action, so it goes out the same way as an Event
        // whose action is CUSTOM.
        postOffice.sendMessage(EventMessage(name, EventAction.CUSTOM.toString()), SendPriority.SOON)
    }

    /**
     * Send Ecommerce Data to Pushe
     * @param ecommerce for sending Ecommerce Data.
     *                  You can set details like, product, ...
     */
    fun sendEcommerceData(ecommerce: Ecommerce) {
        postOffice.sendMessage(EcommerceMessage(ecommerce.name, ecommerce.price, ecommerce.category, ecommerce.quantity), SendPriority.SOON)
    }

    /**
     * Send Ecommerce Data to Pushe
     * @param name for setting Product Name.
     * @param price for setting price of product.
     *
     */
    fun sendEcommerceData(name: String, price: Double) {
        // The shorthand leaves category and quantity null, so the message carries only the product
        // name and price.
        postOffice.sendMessage(EcommerceMessage(name, price, null, null), SendPriority.SOON)
    }

}
