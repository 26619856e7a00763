/*
 * Maps each view goal kind to its lowercase JSON name for Moshi.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json

enum class ViewGoalType {
    @Json(name = "text")
    TEXT_VIEW,
    @Json(name = "switch")
    SWITCH,
    @Json(name = "button")
    BUTTON,
    @Json(name = "list")
    LIST
}
