package co.ronash.pushe.controller;

import android.content.Context;

/**
 * Builds the controller that handles the acknowledgement of one upstream message type.
 */
public interface ResponseApiFactory {
    ResponseApiController buildResponseApiHandler(Context context);
}
