package co.ronash.pushe.controller;

import android.content.Context;

/**
 * Builds the controller that handles one downstream message type.
 */
public interface DownstreamApiFactory {
    DownstreamApiController buildDownstreamHandler(Context context);
}
