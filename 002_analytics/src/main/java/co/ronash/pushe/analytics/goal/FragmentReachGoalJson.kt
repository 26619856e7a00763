/*
 * Creates a FragmentReachGoalJsonAdapter from the given Moshi via a companion extension.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun FragmentReachGoal.Companion.fragmentReachGoalAdapter(moshi: Moshi): JsonAdapter<FragmentReachGoal> {
    return FragmentReachGoalJsonAdapter(moshi)
}
