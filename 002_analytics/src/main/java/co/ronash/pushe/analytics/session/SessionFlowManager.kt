/*
 * Records the session as a tree: an ordered list of activities, each holding per-container lists
 * of fragments, and those fragments can hold fragments of their own. Every resume or pause changes
 * the tree in memory and writes it back at once, so a restarted process picks it up again from
 * storedFlow. startSession sets a random id. endSession sends the flow only when there is both an
 * id and a flow, then wipes both. Fragment paths are resolved through fragmentFlow, which also
 * applies the stored fragment flow config.
 */
package co.ronash.pushe.analytics.session

import co.ronash.pushe.analytics.messages.downstream.FragmentFlowInfo
import co.ronash.pushe.analytics.messages.downstream.SessionFragmentFlowConfigMessage
import co.ronash.pushe.analytics.messages.upstream.SessionInfoMessageMapper
import co.ronash.pushe.analytics.utils.ClickDebouncer
import co.ronash.pushe.internal.PusheConfig
import co.ronash.pushe.messaging.PostOffice
import co.ronash.pushe.messaging.SendPriority
import co.ronash.pushe.utils.ApplicationInfoHelper
import co.ronash.pushe.utils.StorageFactory

import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.moshi.Types

import java.util.UUID
import javax.inject.Inject

/**
 * Keeps the current session's flow (its activities and, per container, their fragments), stored
 * so it outlives the process, and sends it as a SessionInfoMessage when the session ends.
 * Fragment flows follow the config of message 112: on or off, the nesting depth kept, and the
 * containers left out.
 */
class SessionFlowManager @Inject constructor(
        clickDebouncer: ClickDebouncer,
        private val postOffice: PostOffice,
        private val pusheConfig: PusheConfig,
        private val applicationInfoHelper: ApplicationInfoHelper,
        rxSharedPreferences: RxSharedPreferences,
        storageFactory: StorageFactory
) {
    /**
     * An empty string means no session; isSessionStarted depends on that default.
     */
    private val storedSessionId = rxSharedPreferences.getString("session_id", "")

    private val storedFlow = storageFactory.createStoredData("session_flow",
            Types.newParameterizedType(List::class.java, SessionActivity::class.java), listOf<SessionActivity>())

    private val fragmentFlowExceptions = storageFactory.createStoredData("fragment_flow_exceptions",
            Types.newParameterizedType(List::class.java, FragmentFlowInfo::class.java), listOf<FragmentFlowInfo>())

    /**
     * Loaded once when the object is built; every later change is persisted by writing the whole
     * list back.
     */
    private val sessionFlow: MutableList<SessionActivity> = storedFlow.get().toMutableList()

    val sessionId: String
        get() = storedSessionId.get()

    val isSessionStarted: Boolean
        get() = sessionId.isNotEmpty()

    fun startSession() {
        storedSessionId.set(UUID.randomUUID().toString())
    }

    /** Sends the flow of the session, if it has one, and ends the session. */
    fun endSession() {
        if (isSessionStarted && sessionFlow.isNotEmpty()) {
            postOffice.sendMessage(SessionInfoMessageMapper.toSessionInfoMessage(
                    sessionId, sessionFlow, applicationInfoHelper.getApplicationVersionCode()), SendPriority.SOON)
        }
        // Cleared whether or not a message went out, so a flow recorded without a session id is
        // dropped here.
        sessionFlow.clear()
        storedFlow.delete()
        storedSessionId.delete()
    }

    fun activityResumed(activityName: String) {
        val now = System.currentTimeMillis()
        val last = sessionFlow.lastOrNull()
        // Resuming the same activity again keeps its entry and restarts its timing, while any
        // other name appends an entry. For example, A, B, A gives three entries and A, A gives
        // one.
        if (last?.name == activityName) last.startTime = now
        else sessionFlow.add(SessionActivity(activityName, now, now, 0))
        storedFlow.set(sessionFlow)
    }

    fun activityPaused(activityName: String) {
        val activity = sessionFlow.lastOrNull { it.name == activityName } ?: return
        // Time adds up across resumes. Resumed at 1000 and paused at 4000 adds 3000; resumed again
        // at 10000 and paused at 12000 brings it to 5000. A pause with no matching entry is
        // ignored.
        activity.duration += System.currentTimeMillis() - activity.startTime
        storedFlow.set(sessionFlow)
    }

    /** path: (container id, fragment name) from the outermost fragment down to this one. */
    fun fragmentResumed(activityName: String, path: List<Pair<String, String>>) {
        val fragments = fragmentFlow(activityName, path) ?: return
        val now = System.currentTimeMillis()
        val last = fragments.lastOrNull()
        // path must not be empty: last() throws on an empty list, here and in fragmentFlow.
        if (last?.name == path.last().second) last.startTime = now
        else fragments.add(SessionFragment(path.last().second, now, now, 0))
        storedFlow.set(sessionFlow)
    }

    fun fragmentPaused(activityName: String, path: List<Pair<String, String>>) {
        val fragment = fragmentFlow(activityName, path)?.lastOrNull { it.name == path.last().second } ?: return
        fragment.duration += System.currentTimeMillis() - fragment.startTime
        storedFlow.set(sessionFlow)
    }

    fun handleSessionFragmentFlowConfig(message: SessionFragmentFlowConfigMessage) {
        pusheConfig.putInt(FRAGMENT_FLOW_ENABLED, if (message.isEnabled) 1 else 0)
        // A config without a depth means no limit.
        pusheConfig.putInt(FRAGMENT_FLOW_DEPTH_LIMIT, message.depthLimit ?: Int.MAX_VALUE)
        fragmentFlowExceptions.set(message.exceptionList)
    }

    /** The list of fragments of the path's last container, or null when it is not recorded. */
    private fun fragmentFlow(activityName: String, path: List<Pair<String, String>>): MutableList<SessionFragment>? {
        val containerId = path.last().first
        // Enabled by default when no config has been received yet.
        if (pusheConfig.getInt(FRAGMENT_FLOW_ENABLED, 1) != 1
                || path.size > pusheConfig.getInt(FRAGMENT_FLOW_DEPTH_LIMIT, Int.MAX_VALUE)
                || fragmentFlowExceptions.get().any { it.activityName == activityName && it.fragmentId == containerId }) {
            return null
        }
        // Walking [("c1","A"),("c2","B")] means: take the last entry of this activity, then the
        // last "A" under container c1, then the list for c2, created if absent. A missing step
        // returns null and nothing is recorded.
        var node: BaseSession = sessionFlow.lastOrNull { it.name == activityName } ?: return null
        for ((parentContainerId, parentName) in path.dropLast(1)) {
            node = node.fragmentFlows[parentContainerId]?.lastOrNull { it.name == parentName } ?: return null
        }
        return node.fragmentFlows.getOrPut(containerId) { mutableListOf() }
    }

    companion object {
        private const val FRAGMENT_FLOW_ENABLED = "fragment_flow_enabled"
        private const val FRAGMENT_FLOW_DEPTH_LIMIT = "fragment_flow_depth_limit"
    }
}
