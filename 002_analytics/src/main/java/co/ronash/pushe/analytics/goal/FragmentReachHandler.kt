/*
 * Checks a fragment-reach goal against the fragment names recorded in GoalRegistry for the
 * container where the fragment appeared, and on success queues a GoalReachedMessage with the
 * goal's fragment funnel and an empty activity funnel.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.messages.upstream.GoalReachedMessage
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.messaging.SendPriority

import javax.inject.Inject

/**
 * Reports a fragment-reach goal when its view goal targets are met and the fragments shown before
 * it in its container end with the goal's funnel.
 */
class FragmentReachHandler @Inject constructor(private val postOffice: PostOffice) {
    fun handle(goal: FragmentReachGoalData, fragmentContainer: FragmentContainer, sessionId: String) {
        // A container with no recorded names gives an empty path, which only an empty funnel
        // matches.
        val path = GoalRegistry.fragmentFunnels[fragmentContainer].orEmpty()
        if (!goal.viewGoalDataList.checkTargets() || !goal.fragmentFunnel.matchesPath(path)) return
        postOffice.sendMessage(GoalReachedMessage(
                sessionId = sessionId,
                goalType = goal.goalType,
                name = goal.name,
                viewGoals = goal.viewGoalDataList.buildGoalMap(),
                viewGoalsWithError = goal.viewGoalDataList.collectErrorViewGoals(),
                activityFunnel = emptyList(),
                fragmentFunnel = goal.fragmentFunnel
        ), SendPriority.SOON)
    }
}
