package co.ronash.pushe.controller;

import co.ronash.pushe.message.upstream.UpstreamMessage;

/**
 * Handles the server's acknowledgement of an upstream message that was sent.
 */
public interface ResponseApiController {
    void handleUpstreamMessageResponse(UpstreamMessage message);
}
