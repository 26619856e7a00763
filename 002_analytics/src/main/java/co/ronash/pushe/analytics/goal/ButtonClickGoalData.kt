/*
 * Describes a button-click goal: its activity, the optional fragment holding the button, the
 * button's id name and the view goals whose values are reported with it.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.GoalFragmentInfo

class ButtonClickGoalData(
    override val goalType: GoalType,
    override val name: String,
        override val activityClassName: String,
    val goalFragmentInfo: GoalFragmentInfo?,
    val buttonID: String,
    override var viewGoalDataList: MutableList<ViewGoalData>
) : GoalData() {
    /**
     * Two goals with the same name but different buttonID or goalFragmentInfo are equal, so sets
     * and maps keep just one of them.
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && this.name == other.name
    }

    override fun hashCode(): Int {
        // Hashing by name keeps hashCode in step with the name-only equals shared by all GoalData
        // subtypes.
        return name.hashCode()
    }

    override fun toString(): String {
        return "ButtonClickGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, goalFragmentInfo=$goalFragmentInfo, buttonID=$buttonID, viewGoalDataList=$viewGoalDataList)"
    }
}
