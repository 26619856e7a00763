/*
 * Routes Android activity and fragment lifecycle events into goal handling backed by GoalStore.
 * Incoming messages add goals to the store or remove them by name, and resetGoals reloads stored
 * goals and rebuilds the data sets. Goals are looked up by the activity's simple class name or by
 * the fragment's session info. On start and container-ready, reach goals have their view goal
 * values refreshed and are passed to the reach handlers. Click goals are bound on resume and start
 * by wrapping each matching Button's existing listener, and pause and stop refresh stored view
 * goal values from the live views.
 */
package co.ronash.pushe.analytics.goal

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Button

import co.ronash.pushe.analytics.SessionFragmentInfo
import co.ronash.pushe.analytics.ViewFinder
import co.ronash.pushe.analytics.utils.getClickListener
import co.ronash.pushe.analytics.utils.ViewClickListener
import co.ronash.pushe.analytics.messages.downstream.NewGoalMessage
import co.ronash.pushe.analytics.messages.downstream.RemoveGoalMessage
import co.ronash.pushe.internal.PusheMoshi
import co.ronash.pushe.utils.assertCpuThread
import co.ronash.pushe.utils.log.Plog

import javax.inject.Inject

/**
 * This class is responsible for handling goals.
 * - Catches user click on user-defined goal's buttons.
 */
class GoalManager @Inject constructor(
    private val activityReachHandler: ActivityReachHandler,
    private val fragmentReachHandler: FragmentReachHandler,
    private val buttonClickHandler: ButtonClickHandler,
    private val store: GoalStore,
    private val moshi: PusheMoshi
) {
    /**
     * Restores goals and initializes the goal data sets
     */
    fun resetGoals() {
        // The goals are restored before the data sets are initialized, so initialization runs
        // after the stored goals have been loaded.
        store.restoreGoals()
        store.initGoalsDataSets()
    }

    internal fun handleNewGoals(goalMessage: NewGoalMessage) {
        // The message's three per-type lists are flattened into one list in activity, fragment,
        // then button order and handed to the store in a single call.
        val goals = mutableListOf<Goal>().apply {
            this.addAll(goalMessage.activityReachGoals)
            this.addAll(goalMessage.fragmentReachGoals)
            this.addAll(goalMessage.buttonClickGoals)
        }
        store.addGoals(goals)
    }

    /**
     * Handles view goals for an activity and reports activity reached goals
     */
    fun onActivityStart(activity: Activity, sessionId: String) {
        assertCpuThread()
        // Matching uses the simple class name only, so activities with the same simple name in
        // different packages get the same goals.
        val activityName = activity.javaClass.simpleName
        store.getActivityReachGoals(activityName)
            .forEach {
                // View goal values are refreshed from this activity before the reach handler runs
                // for the same goal; goals with no view goals skip the refresh.
                if (it.viewGoalDataList.isNotEmpty())
                    store.updateActivityViewGoals(
                        viewGoalDataSet = it.viewGoalDataList,
                        activity = activity
                    )
                activityReachHandler.handle(it, sessionId)
            }
    }

    /**
     * Binds button-click goals of the fragment
     */
    fun onFragmentStart(
        sessionFragmentInfo: SessionFragmentInfo,
        fragment: Fragment,
        sessionId: String
    ) {
        // Binding is skipped entirely when the store has no click goals for this fragment.
        val buttonClickGoals = store.getFragmentButtonClickGoals(sessionFragmentInfo)
        if (buttonClickGoals.isNotEmpty()) {
            bindFragmentGoals(buttonClickGoals, fragment, sessionId)
        }
    }

    /**
     * Retrieves fragment view goal information and finds the goal's view
     */
    fun onFragmentPause(
        sessionFragmentInfo: SessionFragmentInfo,
        fragment: Fragment
    ) {
        // Refreshes view goal values of this fragment's reach goals from its views while the
        // fragment still holds them; goals with no view goals are skipped.
        store.getFragmentReachGoals(sessionFragmentInfo).forEach {
            if (it.viewGoalDataList.isNotEmpty())
                store.updateFragmentViewGoals(
                    viewGoalDataSet = it.viewGoalDataList,
                    fragment = fragment
                )
        }
    }

    /**
     * Reports a reach for each fragment-reach goal that matches this fragment info and passes the
     * container and session id to the handler.
     */
    fun onFragmentContainerReady(
        sessionFragmentInfo: SessionFragmentInfo,
        fragmentContainer: FragmentContainer,
        sessionId: String
    ) {
        assertCpuThread()
        store.getFragmentReachGoals(sessionFragmentInfo).forEach {
            fragmentReachHandler.handle(it, fragmentContainer, sessionId)
        }
    }

    /**
     * Click goals are bound on every resume; the ViewClickListener check in bindActivityGoals
     * keeps repeated resumes from wrapping a button twice.
     */
    fun onActivityResume(activity: Activity, sessionId: String) {
        assertCpuThread()
        val activityName = activity.javaClass.simpleName
        val buttonClickGoals = store.getActivityButtonClickGoals(activityName)
        if (buttonClickGoals.isNotEmpty()) {
            bindActivityGoals(buttonClickGoals, activity, sessionId)
        }
    }

    /**
     * Retrieves fragment view goal information and finds the goal's view
     */
    fun onFragmentStop(
        sessionFragmentInfo: SessionFragmentInfo,
        fragment: Fragment
    ) {
        // Reads the store's own fragment view goal list rather than the lists attached to reach
        // goals, which onFragmentPause uses.
        val viewGoalDataList = store.getFragmentViewGoals(sessionFragmentInfo)
        if (viewGoalDataList.isNotEmpty())
            store.updateFragmentViewGoals(
                viewGoalDataSet = viewGoalDataList, fragment = fragment
            )
    }

    fun onActivityStop(activity: Activity) {
        assertCpuThread()
        val activityName = activity.javaClass.simpleName
        // Same source as onFragmentStop, keyed by the activity's simple class name instead of
        // fragment info.
        val viewGoalDataList = store.getActivityViewGoals(activityName)
        if (viewGoalDataList.isNotEmpty())
            store.updateActivityViewGoals(viewGoalDataList, activity)
    }

    internal fun handleRemoveGoals(goalsRemoveMessage: RemoveGoalMessage) {
        // Only goal names are passed to the store, so goal type plays no part in what is removed.
        store.removeGoals(goalNames = goalsRemoveMessage.goalNames)
    }

    /**
     * For each click goal, ViewFinder looks up the view in the activity using a ViewGoalData built
     * from the goal, and the button's click listener is then wrapped.
     */
    private fun bindActivityGoals(
        buttonClickGoals: List<ButtonClickGoalData>,
        activity: Activity,
        sessionId: String
    ) {
        buttonClickGoals
            .forEach { goal ->
                // Get the target from activity
                val view =
                    ViewFinder.findView(
                        goalViewInformation = buildGoalMetadata(
                            goal
                        ),
                        source = activity
                    )
                // A goal whose view is not found is skipped silently; a view that is found but is
                // not a Button is logged and skipped.
                if (view != null) {
                    if (view !is Button) {
                        Plog.get("Analytics", "Goal").error("Setting listener for button-click goal failed, view with the given id is not a button") {
                            to("ID", goal.buttonID)
                            to("View Type", view.javaClass.simpleName)
                        }
                        return@forEach
                    }

                    val oldListener = getClickListener(view)
                    // An existing ViewClickListener means the button was already wrapped, so it is
                    // left alone; otherwise the old listener is kept and runs first inside the new
                    // one.
                    if (oldListener !is ViewClickListener) {
                        view.setOnClickListener(ViewClickListener {
                            // The old listener is null when the button had none, and the safe call
                            // then skips it.
                            oldListener?.onClick(view)
                            // View goal values are captured at click time, before the click is
                            // reported to the handler.
                            store.updateActivityViewGoals(
                                viewGoalDataSet = goal.viewGoalDataList,
                                activity = activity
                            )
                            buttonClickHandler.handle(
                                goal,
                                sessionId
                            )
                        })
                    }
                }
            }
    }

    /**
     * Works the same way as bindActivityGoals, but finds the view in the fragment and refreshes
     * fragment view goals on each click.
     */
    private fun bindFragmentGoals(
        buttonClickGoals: List<ButtonClickGoalData>,
        fragment: Fragment,
        sessionId: String
    ) {
        buttonClickGoals
            .forEach { goal ->
                // Get the target from fragment
                val view = ViewFinder.findView(
                    goalViewInformation = buildGoalMetadata(goal),
                    source = fragment
                )

                if (view != null) {
                    if (view !is Button) {
                        Plog.get("Analytics", "Goal").error("Setting listener for button-click goal failed, view with the given id is not a button") {
                            to("id", goal.buttonID)
                            to("viewType", view.javaClass.simpleName)
                        }
                        return@forEach
                    }
                    val oldListener = getClickListener(view)
                    if (oldListener !is ViewClickListener) {
                        view.setOnClickListener(ViewClickListener {
                            oldListener?.onClick(view)
                            store.updateFragmentViewGoals(
                                viewGoalDataSet = goal.viewGoalDataList,
                                fragment = fragment
                            )
                            buttonClickHandler.handle(
                                goal,
                                sessionId
                            )
                        })
                    }
                }
            }
    }

    /**
     * Turns a click goal into the ViewGoalData that ViewFinder takes: the button id, activity
     * class name and fragment info come from the goal, the first two arguments are an empty string
     * and an empty list, and the view type is fixed to TEXT_VIEW.
     */
    private fun buildGoalMetadata(goal: ButtonClickGoalData): ViewGoalData
            = ViewGoalData(
        "",
        emptyList(),
        viewType = ViewGoalType.TEXT_VIEW,
        viewID = goal.buttonID,
        activityClassName = goal.activityClassName,
        goalFragmentInfo = goal.goalFragmentInfo
    )
}
