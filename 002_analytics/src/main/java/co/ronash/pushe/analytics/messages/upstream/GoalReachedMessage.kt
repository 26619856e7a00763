package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.analytics.goal.GoalType
import co.ronash.pushe.analytics.goal.ViewGoal
import co.ronash.pushe.messaging.TypedUpstreamMessage
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A reached goal, upstream type 103: its view goals' values (keyed by view, activity and
 * fragment), the view goals whose view had another type, and the goal's funnels.
 */
@JsonClass(generateAdapter = true)
class GoalReachedMessage(
        @Json(name = "session_id") val sessionId: String,
        @Json(name = "type") val goalType: GoalType,
        @Json(name = "name") val name: String,
        @Json(name = "view_goals") val viewGoals: Map<String, String?>,
        @Json(name = "view_goals_with_error") val viewGoalsWithError: List<ViewGoal>,
        @Json(name = "activity_funnel") val activityFunnel: List<String>,
        @Json(name = "fragment_funnel") val fragmentFunnel: List<String>
) : TypedUpstreamMessage<GoalReachedMessage>(
        103,
        { moshi -> GoalReachedMessageJsonAdapter(moshi) }
)
