/*
 * Turns activity and fragment lifecycle callbacks into session records, funnel paths and goal
 * checks. startTracking closes any stored session and registers both callback objects with
 * PusheLifecycle; nothing is recorded before it runs. A session starts on the first activity start
 * after the last one ended, and that also clears the shared GoalRegistry paths. Every activity
 * start cancels the pending end-detector task, and a stop while the app is not open schedules it
 * again. Fragments with an id of 0 are skipped, and each other fragment is described by its
 * activity, class name and container id name.
 */
package co.ronash.pushe.analytics

import android.app.Activity
import android.app.Application
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

import co.ronash.pushe.PusheLifecycle
import co.ronash.pushe.analytics.goal.FragmentContainer
import co.ronash.pushe.analytics.goal.GoalManager
import co.ronash.pushe.analytics.goal.GoalRegistry
import co.ronash.pushe.analytics.session.SessionFlowManager
import co.ronash.pushe.analytics.tasks.SessionEndDetectorTask
import co.ronash.pushe.internal.PusheConfig
import co.ronash.pushe.internal.task.TaskScheduler

import javax.inject.Inject

/**
 * Follows the app's activities and fragments: records the session flow, keeps the paths the goal
 * funnels are checked against (GoalRegistry) and drives GoalManager. A session ends once the app
 * has stayed in the background for the session end threshold.
 */
class SessionTracker @Inject constructor(
        private val goalManager: GoalManager,
        private val sessionFlowManager: SessionFlowManager,
        private val pusheLifecycle: PusheLifecycle,
        private val taskScheduler: TaskScheduler,
        private val pusheConfig: PusheConfig
) {
    fun startTracking() {
        // A session stored by an earlier run of the app ended with it
        sessionFlowManager.endSession()
        pusheLifecycle.registerActivityCallbacks(activityCallbacks)
        pusheLifecycle.registerFragmentCallbacks(fragmentCallbacks)
    }

    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Cancelling first means that coming back to the foreground before the threshold
            // passes keeps the current session going.
            taskScheduler.cancelTask(SessionEndDetectorTask::class.java)
            if (!sessionFlowManager.isSessionStarted) {
                sessionFlowManager.startSession()
                // Paths from the previous session must not count toward this one's goals;
                // fragmentFunnels is replaced by a new map rather than cleared.
                GoalRegistry.activityFunnel.clear()
                GoalRegistry.fragmentFunnels = mutableMapOf()
            }
            val activityName = activity.javaClass.simpleName
            // Repeated starts of the same activity add one entry only: [Main, Main] never forms,
            // but [Main, Detail, Main] can.
            if (GoalRegistry.activityFunnel.lastOrNull() != activityName) GoalRegistry.activityFunnel.add(activityName)
            goalManager.onActivityStart(activity, sessionFlowManager.sessionId)
        }

        override fun onActivityResumed(activity: Activity) {
            sessionFlowManager.activityResumed(activity.javaClass.simpleName)
            goalManager.onActivityResume(activity, sessionFlowManager.sessionId)
        }

        override fun onActivityPaused(activity: Activity) {
            sessionFlowManager.activityPaused(activity.javaClass.simpleName)
        }

        override fun onActivityStopped(activity: Activity) {
            goalManager.onActivityStop(activity)
            // Scheduled only when PusheLifecycle reports the app as not open; the delay comes from
            // config under session_end_threshold, 8000 by default.
            if (!pusheLifecycle.isAppOpened) {
                taskScheduler.scheduleTask(SessionEndDetectorTask(),
                        pusheConfig.getLong(SESSION_END_THRESHOLD, DEFAULT_SESSION_END_THRESHOLD))
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
            // A fragment with id 0 has no container id and is left out of every callback.
            if (f.id == 0) return
            goalManager.onFragmentStart(fragmentInfo(f), f, sessionFlowManager.sessionId)
        }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
            if (f.id == 0) return
            val info = fragmentInfo(f)
            val path = containerPath(f)
            sessionFlowManager.fragmentResumed(info.activityName, path)
            // The key holds the container ids of the enclosing fragments but not f's own: for path
            // [(outer, A), (inner, B)] the parent list is [outer] and fragmentId is inner.
            val container = FragmentContainer(info.activityName, info.fragmentId, path.dropLast(1).map { it.first })
            val names = GoalRegistry.fragmentFunnels[container].orEmpty()
            // A new map with the longer list replaces the old one, and a fragment already last in
            // its container's list is not added twice.
            if (names.lastOrNull() != info.fragmentName) {
                GoalRegistry.fragmentFunnels = GoalRegistry.fragmentFunnels + (container to names + info.fragmentName)
            }
            goalManager.onFragmentContainerReady(info, container, sessionFlowManager.sessionId)
        }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
            if (f.id == 0) return
            val info = fragmentInfo(f)
            goalManager.onFragmentPause(info, f)
            sessionFlowManager.fragmentPaused(info.activityName, containerPath(f))
        }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
            if (f.id == 0) return
            goalManager.onFragmentStop(fragmentInfo(f), f)
        }
    }

    private fun fragmentInfo(f: Fragment) =
            SessionFragmentInfo(f.requireActivity().javaClass.simpleName, fragmentName(f), containerId(f))

    /** (container id, fragment name) of each fragment from the outermost parent down to f. */
    private fun containerPath(f: Fragment): List<Pair<String, String>> =
            f.parentFragment?.let { containerPath(it) }.orEmpty() + (containerId(f) to fragmentName(f))

    /**
     * canonicalName is null for anonymous and local classes, so the binary name is used for them.
     */
    private fun fragmentName(f: Fragment): String = f.javaClass.canonicalName ?: f.javaClass.name

    /**
     * getResourceEntryName throws when the id has no resource name; the number as text is used
     * instead.
     */
    private fun containerId(f: Fragment): String = try {
        f.resources.getResourceEntryName(f.id)
    } catch (e: Resources.NotFoundException) {
        f.id.toString()
    }

    companion object {
        const val SESSION_END_THRESHOLD = "session_end_threshold"
        const val DEFAULT_SESSION_END_THRESHOLD = 8000L
    }
}
