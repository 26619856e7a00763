/*
 * Sends a GoalReachedMessage for a clicked button's goal once its view goals pass, with no funnel
 * check and both funnels sent empty.
 */
package co.ronash.pushe.analytics.goal

import co.ronash.pushe.analytics.messages.upstream.GoalReachedMessage
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.messaging.SendPriority

import javax.inject.Inject

/**
 * Reports a button-click goal when its button is clicked and its view goal targets are met.
 */
class ButtonClickHandler @Inject constructor(private val postOffice: PostOffice) {
    fun handle(goal: ButtonClickGoalData, sessionId: String) {
        // A goal with no view targets, or with only error view goals, passes this check and is
        // sent.
        if (!goal.viewGoalDataList.checkTargets()) return
        postOffice.sendMessage(GoalReachedMessage(
                sessionId = sessionId,
                goalType = goal.goalType,
                name = goal.name,
                viewGoals = goal.viewGoalDataList.buildGoalMap(),
                viewGoalsWithError = goal.viewGoalDataList.collectErrorViewGoals(),
                activityFunnel = emptyList(),
                fragmentFunnel = emptyList()
        ), SendPriority.SOON)
    }
}
