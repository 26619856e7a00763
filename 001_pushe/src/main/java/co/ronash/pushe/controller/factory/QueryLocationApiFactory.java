/*
 * Supplies a new QueryLocationController, built from the given Context, each time a downstream
 * handler is requested; the factory itself holds no state.
 */
package co.ronash.pushe.controller.factory;

import android.content.Context;

import co.ronash.pushe.controller.DownstreamApiController;
import co.ronash.pushe.controller.DownstreamApiFactory;
import co.ronash.pushe.controller.controllers.QueryLocationController;

public class QueryLocationApiFactory implements DownstreamApiFactory {
    @Override
    public DownstreamApiController buildDownstreamHandler(Context context) {
        return new QueryLocationController(context);
    }
}
