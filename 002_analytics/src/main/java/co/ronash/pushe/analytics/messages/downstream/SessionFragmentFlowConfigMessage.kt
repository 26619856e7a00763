/*
 * Describes a downstream message with a required enabled flag, an optional depth limit and a
 * fragment exception list that defaults to empty. Its Parser passes 112 and an adapter factory to
 * DownstreamMessageParser.
 */
package co.ronash.pushe.analytics.messages.downstream

import co.ronash.pushe.messaging.DownstreamMessageParser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionFragmentFlowConfigMessage(
    @Json(name = "is_enabled") val isEnabled : Boolean,
    @Json(name = "depth_limit") val depthLimit : Int? = null,
    @Json(name = "exception_list") val exceptionList : List<FragmentFlowInfo> = emptyList()
) {
    class Parser : DownstreamMessageParser<SessionFragmentFlowConfigMessage>(112, { SessionFragmentFlowConfigMessageJsonAdapter(it) })
}
