/*
 * Builds a Moshi adapter factory that chooses the concrete Goal subclass from the "goal_type" JSON
 * field.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.utils.moshi.RuntimeJsonAdapterFactory
import com.squareup.moshi.JsonAdapter

object GoalJsonAdapterFactory {

    fun createJsonAdapterFactory(): JsonAdapter.Factory {
        val factory = RuntimeJsonAdapterFactory.of(Goal::class.java, "goal_type")
        // Each label is the GoalType's toString value, so the JSON field must match that text for
        // this subclass and its own adapter to be used.
        factory.registerSubtype(GoalType.ACTIVITY_REACH.toString(), ActivityReachGoal::class.java) { ActivityReachGoal.activityReachGoalAdapter(it) }
        factory.registerSubtype(GoalType.FRAGMENT_REACH.toString(), FragmentReachGoal::class.java) { FragmentReachGoal.fragmentReachGoalAdapter(it) }
        factory.registerSubtype(GoalType.BUTTON_CLICK.toString(), ButtonClickGoal::class.java) { ButtonClickGoal.buttonClickGoalAdapter(it) }
        return factory
    }

}
