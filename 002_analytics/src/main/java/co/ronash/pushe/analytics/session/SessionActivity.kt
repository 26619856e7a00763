/*
 * Holds the timing record of one activity within a session, and Moshi maps it to JSON under the
 * snake_case keys in the @Json annotations. Only startTime, duration and fragmentFlows can change
 * after construction.
 */
package co.ronash.pushe.analytics.session

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class SessionActivity(
        @Json(name = "name") val name: String,
        @Json(name = "start_time") var startTime: Long,
        @Json(name = "original_start_time") val originalStartTime: Long,
        @Json(name = "duration") var duration: Long,
        @Json(name = "fragment_flows") override var fragmentFlows: MutableMap<String, MutableList<SessionFragment>> = mutableMapOf(),
        @Json(name = "src_notif") val sourceNotifMessageId: String? = null
) : BaseSession() {
    /**
     * The text leaves out startTime and sourceNotifMessageId, so two instances that differ only in
     * those fields print the same.
     */
    override fun toString(): String
            = "SessionActivity(name='$name', originalStartTime='$originalStartTime', duration=$duration, fragmentFlows=$fragmentFlows)"

}
