/*
 * Holds an activity-reach goal: the activity to reach, the activities that must come directly
 * before it, and its view goals.
 */
package co.ronash.pushe.analytics.goal

class ActivityReachGoalData(
    override val goalType: GoalType,
    override val name: String,
        override val activityClassName: String,
    val activityFunnel: List<String>,
    override var viewGoalDataList: MutableList<ViewGoalData>
) : GoalData() {
    /**
     * Only name is compared, so any GoalData with the same name is equal, whatever its subtype
     * or funnel.
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && this.name == other.name
    }

    override fun hashCode(): Int {
        // Built from name alone so that equal goals, which always share a name, hash alike.
        return name.hashCode()
    }

    override fun toString(): String {
        return "ActivityReachGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, activityFunnel=$activityFunnel, viewGoalDataList=$viewGoalDataList)"
    }
}
