package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.GoalFragmentInfo

/**
 * This class is a representation of all information tracked for goals [ViewGoal].
 *
 * @param targetValues list of values that the view specified by viewType and viewID must have
 * in order to be reported.
 * @param currentValue Value observed from the listener.
 * @param viewType Type of the view to be listened on. Determines the type of the listener used.
 * @param viewID Id of the view to set a listener on.
 * @param activityClassName Class name of the Activity that this listener is set up on.
 * Prevents view IDs id conflict between different activities.
 * @param goalFragmentInfo Information of the fragment that this goal is in.
 */
data class ViewGoalData(
        val parentGoalName: String,
        val targetValues: List<ViewGoalTargetValue> = listOf(),
        var currentValue: String? = null,
        val viewType: ViewGoalType,
        val viewID: String,
        val activityClassName: String,
        val goalFragmentInfo: GoalFragmentInfo? = null
) {
    // Target and current values are not part of a goal's identity
    override fun equals(other: Any?): Boolean {
        // Identity uses only view ID, activity, parent goal and fragment info. Target values,
        // current value and view type are ignored, so a goal is found in sets and lists whatever
        // value it has observed.
        return other is ViewGoalData && viewID == other.viewID && activityClassName == other.activityClassName &&
                parentGoalName == other.parentGoalName &&
                (goalFragmentInfo == null && other.goalFragmentInfo == null || goalFragmentInfo == other.goalFragmentInfo)
    }

    /**
     * Hashes the same fields as equals, keeping the equals/hashCode contract. Fragment info is
     * mixed in only when present.
     */
    override fun hashCode(): Int {
        var result = 31 * viewID.hashCode() + activityClassName.hashCode()
        if (goalFragmentInfo != null) {
            result = 31 * result + goalFragmentInfo.hashCode()
        }
        return 31 * result + parentGoalName.hashCode()
    }
}
