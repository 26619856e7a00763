/*
 * Carries the names of goals to remove, read from the JSON key goals into a set, so repeated names
 * collapse into one.
 */
package co.ronash.pushe.analytics.messages.downstream

import co.ronash.pushe.messaging.DownstreamMessageParser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class RemoveGoalMessage(@Json(name = "goals") val goalNames: Set<String>) {
    /**
     * Gives the base parser 111 and a factory for the generated adapter.
     */
    class Parser : DownstreamMessageParser<RemoveGoalMessage>(
            111,
            { RemoveGoalMessageJsonAdapter(it) }
    )
}
