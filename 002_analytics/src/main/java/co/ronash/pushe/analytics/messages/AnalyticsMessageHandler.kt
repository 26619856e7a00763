/*
 * Connects the messaging PostOffice to the analytics managers. registerMailboxes attaches a parser
 * and a callback for each of three downstream message types, so parsed new-goal, remove-goal and
 * fragment-flow-config messages are passed on to GoalManager or SessionFlowManager. Nothing is
 * routed to those managers until registerMailboxes has run.
 */
package co.ronash.pushe.analytics.messages

import co.ronash.pushe.analytics.goal.GoalManager
import co.ronash.pushe.analytics.messages.downstream.NewGoalMessage
import co.ronash.pushe.analytics.messages.downstream.RemoveGoalMessage
import co.ronash.pushe.analytics.messages.downstream.SessionFragmentFlowConfigMessage
import co.ronash.pushe.analytics.session.SessionFlowManager
import co.ronash.pushe.messaging.PostOffice
import javax.inject.Inject

class AnalyticsMessageHandler @Inject constructor(
        private val postOffice: PostOffice,
        private val goalManager: GoalManager,
        private val sessionFlowManager: SessionFlowManager
) {

    /**
     * Binds each downstream message parser to its handler. New and removed goals go to
     * GoalManager, and fragment flow configs go to SessionFlowManager.
     */
    fun registerMailboxes() {
        // Inside each callback, it is the parsed message and shadows the outer it, which names
        // postOffice.
        postOffice.let {
            // Goals
            it.mailBox(NewGoalMessage.Parser()) {
                goalManager.handleNewGoals(it)
            }
            it.mailBox(RemoveGoalMessage.Parser()) {
                goalManager.handleRemoveGoals(it)
            }
            it.mailBox(SessionFragmentFlowConfigMessage.Parser()) {
                sessionFlowManager.handleSessionFragmentFlowConfig(it)
            }
        }
    }
}
