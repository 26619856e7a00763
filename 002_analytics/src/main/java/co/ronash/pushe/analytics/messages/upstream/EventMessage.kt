package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An app event, upstream type 101.
 */
@JsonClass(generateAdapter = true)
class EventMessage(
        @Json(name = "name") val name: String,
        @Json(name = "action") val action: String
) : TypedUpstreamMessage<EventMessage>(
        101,
        { moshi -> EventMessageJsonAdapter(moshi) }
)
