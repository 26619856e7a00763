package co.ronash.pushe.analytics.goal

/**
 * A defined goal as tracked in memory, with its view goals.
 */
abstract class GoalLabels {
    abstract val goalType: GoalType

    abstract val name: String

    abstract val activityClassName: String

    abstract var viewGoalDataList: MutableList<ViewGoalData>
}
