/*
 * Creates an ActivityReachGoalJsonAdapter from the given Moshi via a companion extension.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun ActivityReachGoal.Companion.activityReachGoalAdapter(moshi: Moshi): JsonAdapter<ActivityReachGoal> {
    return ActivityReachGoalJsonAdapter(moshi)
}
