/*
 * Turns a session's activity list into a SessionInfoMessage, copying each activity's name,
 * original start time, duration and source notification id. Each activity and fragment gets its
 * own new mutable map, which is then filled from its fragment flows; the fragment lists are
 * converted by a recursive extension. The nesting of the output therefore follows the nesting of
 * the input, one level for each level of fragment flows.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.analytics.session.SessionActivity
import co.ronash.pushe.analytics.session.SessionFragment

internal object SessionInfoMessageMapper {
    fun toSessionInfoMessage(
            sessionId: String,
            sessionFlow: List<SessionActivity>,
            appVersionCode: Long?
    ): SessionInfoMessage {
        val sessionActivityMessageWrappers = sessionFlow
                .map { activity ->
                    SessionActivityMessageWrapper(
                            name = activity.name,
                            startTime = activity.originalStartTime,
                            duration = activity.duration,
                            fragmentFlows = mutableMapOf(),
                            sourceNotifMessageId = activity.sourceNotifMessageId
                    ).apply {
                        // An empty map skips the loop, leaving the fresh empty map in place; each
                        // non-empty entry maps a parent fragment key to its converted list.
                        activity.fragmentFlows
                                .takeIf { it.isNotEmpty() }
                                ?.forEach { (parentFragment, fragmentFlow) ->
                                    this.fragmentFlows[parentFragment] = fragmentFlow.toFragmentMessageWrappers()
                                }
                    }
                }
        return SessionInfoMessage(
                sessionId = sessionId,
                sessionFlow = sessionActivityMessageWrappers,
                appVersionCode = appVersionCode
        )
    }

    /**
     * Converts fragments in list order into a new mutable list, so each wrapper owns a list that
     * can be changed separately.
     */
    private fun List<SessionFragment>.toFragmentMessageWrappers(): MutableList<SessionFragmentMessageWrapper> {
        return mapTo(mutableListOf()) { fragment ->
            SessionFragmentMessageWrapper(
                    name = fragment.name,
                    startTime = fragment.originalStartTime,
                    duration = fragment.duration,
                    fragmentFlows = mutableMapOf()
            ).apply {
                // The call recurses into each child list, so a fragment with no children ends the
                // recursion for its branch.
                fragment.fragmentFlows
                        .takeIf { it.isNotEmpty() }
                        ?.forEach { (childFragmentName, childFragment) ->
                            this.fragmentFlows[childFragmentName] = childFragment.toFragmentMessageWrappers()
                        }
            }
        }
    }
}
