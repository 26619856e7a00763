/*
 * Abstract shape shared by every goal kind: its type, name, activity and attached view goals.
 */
package co.ronash.pushe.analytics.goal

abstract class Goal {
    abstract val goalType: GoalType

    abstract val name: String

    abstract val activityClassName: String

    abstract val viewGoals: Set<ViewGoal>
}
