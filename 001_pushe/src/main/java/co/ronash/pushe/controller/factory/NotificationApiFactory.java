/*
 * Builds a NotificationController from the given Context each time a downstream handler is
 * requested; every call returns a new instance and the factory keeps no state.
 */
package co.ronash.pushe.controller.factory;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.DownstreamApiFactory;
import co.ronash.pushe.controller.controllers.NotificationController;

public class NotificationApiFactory implements DownstreamApiFactory {
    public NotificationApiFactory() {
    }

    @Override
    public DownstreamApiController buildDownstreamHandler(Context context) {
        return new NotificationController(context);
    }
}
