/*
 * Checks an activity-reach goal against the session's activity path in GoalRegistry and, when it
 * passes, queues a GoalReachedMessage with the goal's view values and error view goals and an
 * empty fragment funnel.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.messages.upstream.GoalReachedMessage
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.messaging.SendPriority

import javax.inject.Inject

/**
 * Reports an activity-reach goal when its view goal targets are met and the session's activities
 * before this one end with the goal's funnel.
 */
class ActivityReachHandler @Inject constructor(private val postOffice: PostOffice) {
    fun handle(goal: ActivityReachGoalData, sessionId: String) {
        // For funnel [A, B] and registry path [X, A, B, C], C is dropped and B then A match, so
        // the goal is sent.
        if (!goal.viewGoalDataList.checkTargets() || !goal.activityFunnel.matchesPath(GoalRegistry.activityFunnel)) return
        postOffice.sendMessage(GoalReachedMessage(
                sessionId = sessionId,
                goalType = goal.goalType,
                name = goal.name,
                viewGoals = goal.viewGoalDataList.buildGoalMap(),
                viewGoalsWithError = goal.viewGoalDataList.collectErrorViewGoals(),
                activityFunnel = goal.activityFunnel,
                fragmentFunnel = emptyList()
        ), SendPriority.SOON)
    }
}
