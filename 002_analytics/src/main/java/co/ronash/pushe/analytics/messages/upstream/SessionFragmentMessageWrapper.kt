/*
 * Holds one fragment's name, start time and duration, plus a map from string keys to lists of
 * child fragment entries of this same type. Entries can therefore nest to any depth, and the map
 * defaults to empty.
 */
package co.ronash.pushe.analytics.messages.upstream

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SessionFragmentMessageWrapper(@Json(name = "name") val name : String,
                                    @Json(name = "start_time") var startTime : Long,
                                    @Json(name = "duration") var duration : Long,
                                    @Json(name = "fragment_flows") val fragmentFlows : MutableMap<String, MutableList<SessionFragmentMessageWrapper>> = mutableMapOf())
