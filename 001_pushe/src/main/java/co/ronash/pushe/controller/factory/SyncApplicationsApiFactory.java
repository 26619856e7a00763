/*
 * Implements both factory interfaces with one controller class, so SyncApplicationsController
 * serves as the downstream handler and as the response handler; the factory holds no state.
 */
package co.ronash.pushe.controller.factory;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.DownstreamApiFactory;
import co.ronash.pushe.controller.ResponseApiController;
import co.ronash.pushe.controller.ResponseApiFactory;
import co.ronash.pushe.controller.controllers.SyncApplicationsController;

public class SyncApplicationsApiFactory implements DownstreamApiFactory, ResponseApiFactory {

    public SyncApplicationsApiFactory() {
    }

    @Override
    public DownstreamApiController buildDownstreamHandler(Context context) {
        return new SyncApplicationsController(context);
    }

    @Override
    public ResponseApiController buildResponseApiHandler(Context context) {
        // A separate instance is built here, so the two handler roles never share one controller
        // object.
        return new SyncApplicationsController(context);
    }
}
