/*
 * Activity-reach goal read from JSON by a Moshi-generated adapter. When goal_type, funnel or
 * view_goals are absent, they fall back to ACTIVITY_REACH and empty collections.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivityReachGoal(
        @Json(name = "goal_type")
        override val goalType: GoalType = GoalType.ACTIVITY_REACH,
        @Json(name = "name")
        override val name: String,
        @Json(name = "activity")
        override val activityClassName: String,
        @Json(name = "funnel")
        val activityFunnel: List<String> = ArrayList(),
        @Json(name = "view_goals")
        override var viewGoals: Set<ViewGoal> = emptySet()
) : Goal() {

    /**
     * Equality uses only the name, so Goals of any subtype that share a name are equal.
     */
    override fun equals(other: Any?) = other is Goal && name == other.name

    override fun hashCode() = name.hashCode()

    companion object
}
