/*
 * Holds one activity's name, start time, duration, an optional source notification id, and a map
 * from string keys to lists of fragment entries. Moshi annotations fix the JSON key names;
 * startTime, duration and the id are mutable after construction.
 */
package co.ronash.pushe.analytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionActivityMessageWrapper(@Json(name = "name") val name : String,
                                    @Json(name = "start_time") var startTime : Long,
                                    @Json(name = "duration") var duration : Long,
                                    @Json(name = "fragment_flows") val fragmentFlows : MutableMap<String, MutableList<SessionFragmentMessageWrapper>> = mutableMapOf(),
                                    @Json(name = "src_notif") var sourceNotifMessageId : String ?= null)
