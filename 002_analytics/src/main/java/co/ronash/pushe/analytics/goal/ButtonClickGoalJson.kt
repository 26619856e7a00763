/*
 * Creates a ButtonClickGoalJsonAdapter from the given Moshi via a companion extension.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun ButtonClickGoal.Companion.buttonClickGoalAdapter(moshi: Moshi): JsonAdapter<ButtonClickGoal> {
    return ButtonClickGoalJsonAdapter(moshi)
}
