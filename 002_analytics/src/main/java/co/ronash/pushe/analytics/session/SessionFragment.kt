/*
 * Holds the timing record of one fragment within a session. Its fragmentFlows map holds further
 * lists of SessionFragment, so fragments can nest inside each other to any depth.
 */
package co.ronash.pushe.analytics.session

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SessionFragment(
        @Json(name = "name") val name: String,
        @Json(name = "start_time") var startTime: Long,
        @Json(name = "original_start_time") val originalStartTime: Long,
        @Json(name = "duration") var duration: Long,
        @Json(name = "fragment_flows") override var fragmentFlows: MutableMap<String, MutableList<SessionFragment>> = mutableMapOf()
) : BaseSession() {
    /**
     * The text leaves out startTime, so instances that differ only in their current start print
     * the same.
     */
    override fun toString(): String {
        return "SessionFragment(name='$name', originalStartTime='$originalStartTime', duration=$duration, fragmentFlows=$fragmentFlows)"
    }
}
