/*
 * Button-click goal read from JSON by a Moshi-generated adapter and tied to an activity and a
 * button id. When fragment_info is absent it is null, and view_goals defaults to empty.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ButtonClickGoal(
        @Json(name = "goal_type")
        override val goalType: GoalType = GoalType.BUTTON_CLICK,
        @Json(name = "name")
        override val name: String,
        @Json(name = "activity")
        override val activityClassName: String,
        @Json(name = "fragment_info")
        val goalMessageFragmentInfo: GoalMessageFragmentInfo? = null,
        @Json(name = "id")
        val buttonID: String,
        @Json(name = "view_goals")
        override var viewGoals: Set<ViewGoal> = emptySet()
) : Goal() {

    /**
     * Equality uses only the name, matching hashCode, so a set keeps one goal per name across all
     * Goal subtypes.
     */
    override fun equals(other: Any?) = other is Goal && name == other.name

    override fun hashCode() = name.hashCode()

    companion object
}
