/*
 * Describes a fragment-reach goal: the activity and fragment to reach, the fragment names that
 * must be shown just before it in the same container, and the view goals reported with it.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.GoalFragmentInfo

/**
 * goalFragmentInfo is required here, while ButtonClickGoalData allows it to be null.
 */
class FragmentReachGoalData(
    override val goalType: GoalType,
    override val name: String,
        override val activityClassName: String,
    val goalFragmentInfo: GoalFragmentInfo,
    val fragmentFunnel: List<String>,
    override var viewGoalDataList: MutableList<ViewGoalData>
) : GoalData() {
    /**
     * hashCode uses name alone to stay consistent with equals, which matches any GoalData by
     * name.
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && this.name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "FragmentReachGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, goalFragmentInfo=$goalFragmentInfo, fragmentFunnel=$fragmentFunnel, viewGoalDataList=$viewGoalDataList)"
    }
}
