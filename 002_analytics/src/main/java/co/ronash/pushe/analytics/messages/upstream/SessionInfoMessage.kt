/*
 * Declares the session message sent upstream, with JSON keys "id", "session_flow" and "av_code",
 * and hands its superclass the constant 100 and a factory that builds the matching adapter.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionInfoMessage(
        @Json(name = "id") val sessionId: String,
        @Json(name = "session_flow") val sessionFlow: List<SessionActivityMessageWrapper>,
        @Json(name = "av_code") val appVersionCode: Long? = null
) : TypedUpstreamMessage<SessionInfoMessage>(
        100,
        { moshi -> SessionInfoMessageJsonAdapter(moshi) }
)
