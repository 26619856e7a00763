/*
 * Lists the send priorities that PostOffice.sendMessage accepts; SOON is the only one.
 */
package co.ronash.pushe.messaging

/**
 * How soon an upstream message should leave. SOON takes the core's usual way: the message is
 * stored and sent by the UPSTREAM_SEND task.
 */
enum class SendPriority {
    SOON
}
