package co.ronash.pushe.controller;

import co.ronash.pushe.message.downstream.DownstreamMessage;

/**
 * Handles one kind of downstream message; FcmHandlerImpl hands each parsed message to the
 * controller its type's DownstreamApiFactory builds.
 */
public interface DownstreamApiController {
    void handleDownstreamMessage(DownstreamMessage message);
}
