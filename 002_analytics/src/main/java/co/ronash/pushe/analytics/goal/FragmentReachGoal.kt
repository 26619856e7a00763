/*
 * A goal data class whose Moshi-generated adapter uses the snake_case keys given by @Json. Name,
 * activity and fragment info are required, while goal type, funnel and view goals have defaults.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FragmentReachGoal(@Json(name = "goal_type") override val goalType: GoalType = GoalType.FRAGMENT_REACH,
                             @Json(name = "name") override val name: String,
                             @Json(name = "activity") override val activityClassName: String,
                             @Json(name = "fragment_info") val goalMessageFragmentInfo: GoalMessageFragmentInfo,
                             @Json(name = "funnel") val fragmentFunnel: List<String> = ArrayList(),
                             @Json(name = "view_goals") override var viewGoals: Set<ViewGoal> = emptySet()) : Goal() {

    /**
     * Equality looks only at name, so this goal equals any Goal with the same name, matching the
     * name-only hashCode.
     */
    override fun equals(other: Any?): Boolean {
        return other is Goal && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    companion object
}
