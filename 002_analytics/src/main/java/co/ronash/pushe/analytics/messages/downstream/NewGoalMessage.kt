/*
 * Carries newly sent goals as three lists, read from the JSON keys activity, fragment and button,
 * and Moshi code generation builds NewGoalMessageJsonAdapter for it.
 */
package co.ronash.pushe.analytics.messages.downstream

import co.ronash.pushe.analytics.goal.ActivityReachGoal
import co.ronash.pushe.analytics.goal.ButtonClickGoal
import co.ronash.pushe.analytics.goal.FragmentReachGoal
import co.ronash.pushe.messaging.DownstreamMessageParser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class NewGoalMessage(
        @Json(name = "activity") val activityReachGoals: List<ActivityReachGoal>,
        @Json(name = "fragment") val fragmentReachGoals: List<FragmentReachGoal>,
        @Json(name = "button") val buttonClickGoals: List<ButtonClickGoal>
) {
    /**
     * Gives the base parser the number 110 and a factory that builds the generated adapter from
     * the argument it receives.
     */
    class Parser : DownstreamMessageParser<NewGoalMessage>(
            110,
            { NewGoalMessageJsonAdapter(it) }
    )
}
