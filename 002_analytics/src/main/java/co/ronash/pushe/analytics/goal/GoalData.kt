/*
 * Defines the shape shared by every goal kind and the list helpers the goal handlers use to decide
 * on and report a goal. checkTargets decides whether the view goals allow a report, and
 * matchesPath compares a goal's funnel with a recorded path. buildGoalMap and
 * collectErrorViewGoals then split the view goals into reported values and error entries, both
 * keyed on the "stat_error_view_goal" marker in currentValue.
 */
package co.ronash.pushe.analytics.goal

/**
 * A defined goal as tracked in memory, with its view goals.
 */
abstract class GoalData {
    abstract val goalType: GoalType

    abstract val name: String

    abstract val activityClassName: String

    abstract var viewGoalDataList: MutableList<ViewGoalData>
}

/**
 * Returns true if all goals that have targets have their target met.
 */
internal fun List<ViewGoalData>.checkTargets(): Boolean {
    return all {
        // Error goals are ignored
        if (it.currentValue == "stat_error_view_goal")
            // Error goals count as met, so they never block the others.
            return@all true
        // For targets [("Yes", true)], a currentValue of "yes" passes and "no" fails, and all
        // needs every view goal to pass.
        if (it.targetValues.isNotEmpty()) {
            if (it.currentValue != null) {
                // If target has been set, check that any of the values are equal
                return@all it.targetValues.any { (targetValue, ignoreCase) ->
                    it.currentValue.equals(targetValue, ignoreCase)
                }
            } else {
                // if target needs a value and current value is null, goals have not been met.
                return@all false
            }
        }

        // Goals without targets are always met. An empty list also returns true.
        return@all true
    }
}

/**
 * Checks the receiver against pathList without its last element, comparing from the end backwards.
 * For example, [b, c] against [a, b, c, d] compares c to c, then b to b, and returns true. An
 * empty receiver always matches. A receiver longer than pathList minus one does not match.
 */
internal fun List<String>.matchesPath(pathList: List<String>): Boolean {
    var childrenRemaining = pathList.dropLast(1)
    // For [a, c] against [a, b, c, d], c matches but b is not a, so the funnel must match
    // consecutive entries and any gap fails.
    reversed().forEach {
        if (childrenRemaining.lastOrNull() == it) {
            childrenRemaining = childrenRemaining.dropLast(1)
        } else return false
    }

    return true
}

/**
 * Returns a map from each goal's key (view id, activity and fragment info) to its current value.
 * Error goals are left out.
 */
internal fun List<ViewGoalData>.buildGoalMap(): Map<String, String?> {
    return mapNotNull {
        if (it.currentValue == "stat_error_view_goal") return@mapNotNull null

        // Without fragment info the key still ends in "_". When two goals produce the same key,
        // toMap keeps the later one.
        val key =
            if (it.goalFragmentInfo != null) {
                "${it.viewID}_${it.activityClassName}_${it.goalFragmentInfo.fragmentId}_${it.goalFragmentInfo.actualName}"
            } else {
                "${it.viewID}_${it.activityClassName}_"
            }
        // The value may be null, since mapNotNull drops only pairs that are themselves null, not
        // pairs holding a null value.
        return@mapNotNull key to it.currentValue
    }.toMap()
}

/**
 * Returns a list of all error view goals from the given goals
 */
internal fun List<ViewGoalData>.collectErrorViewGoals(): List<ViewGoal> {
    return filter {
        it.currentValue == "stat_error_view_goal"
    }.map {
        ViewGoal(
                it.viewType,
                it.targetValues,
                it.viewID,
                it.activityClassName,
                it.goalFragmentInfo?.run {
                    // Only actualName and fragmentId go into the message; a null goalFragmentInfo
                    // stays null.
                    GoalMessageFragmentInfo(actualName = actualName, fragmentId = fragmentId)
                }
        )
    }
}
