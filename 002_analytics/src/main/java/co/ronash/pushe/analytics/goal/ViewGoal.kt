/*
 * Describes a goal that targets one view, identified by an activity class name, a view id and
 * optional fragment info, along with a goal type and accepted target values. equals and hashCode
 * use only the activity, view id and fragment info. So two goals that differ only in type or
 * target values count as the same, for example as set elements or map keys.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * targetValues defaults to an empty list and fragment info to null, so JSON without those keys
 * still parses.
 */
@JsonClass(generateAdapter = true)
data class ViewGoal(@Json(name = "type") val viewType: ViewGoalType,
                    @Json(name = "target_values") val targetValues: List<ViewGoalTargetValue> = emptyList(),
                    @Json(name = "id") val viewID: String,
                    @Json(name = "activity") val activityClassName: String,
                    @Json(name = "fragment_info") val goalMessageFragmentInfo: GoalMessageFragmentInfo? = null) {

    /**
     * Checks equality of two [ViewGoal] objects ignoring [targetValues] and [viewType]
     */
    override fun equals(other: Any?) =
            other is ViewGoal
                    && activityClassName == other.activityClassName
                    && viewID == other.viewID
                    && ((goalMessageFragmentInfo == null && other.goalMessageFragmentInfo == null) || (goalMessageFragmentInfo == other.goalMessageFragmentInfo))

    override fun hashCode(): Int {
        // Hashes only the three fields that equals compares, which keeps equal goals hashing alike
        // despite differing type or target values.
        var result = viewID.hashCode()
        result = 31 * result + activityClassName.hashCode()
        // A null fragment contributes 0.
        result = 31 * result + (goalMessageFragmentInfo?.hashCode() ?: 0)
        return result
    }
}
