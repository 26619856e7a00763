/*
 * Creates a fresh SubscriptionController from the supplied Context each time a downstream handler
 * is asked for; the factory holds no fields or shared state.
 */
package co.ronash.pushe.controller.factory;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.DownstreamApiFactory;
import co.ronash.pushe.controller.controllers.SubscriptionController;

public class SubscriptionApiFactory implements DownstreamApiFactory {

    public SubscriptionApiFactory() {
    }

    @Override
    public DownstreamApiController buildDownstreamHandler(Context context) {
        return new SubscriptionController(context);
    }
}
