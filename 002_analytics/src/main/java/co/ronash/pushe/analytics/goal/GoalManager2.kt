package co.ronash.pushe.analytics.goal

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import co.ronash.pushe.analytics.GoalFragmentInfo
import co.ronash.pushe.analytics.SessionFragmentInfo
import co.ronash.pushe.analytics.ViewFinder
import co.ronash.pushe.analytics.utils.MoshiPreferenceConverter
import co.ronash.pushe.internal.PusheMoshi
import co.ronash.pushe.utils.log.Plog
import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.squareup.moshi.Types
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject

/**
 * Keeps the defined goals persisted and holds the in-memory data sets used to track them.
 */
class GoalManager2 @Inject internal constructor(
    private val context: Context,
    private val moshi: PusheMoshi,
    private val goalFragmentObfuscatedNameExtractor: GoalMessageResolver
) {

    private val preferences = RxSharedPreferences.create(
        context.getSharedPreferences("goal_store", Context.MODE_PRIVATE)
    )

    private val definedGoals: Preference<MutableList<Goal>>

    /**
     * Used as a concurrent set keyed by ViewGoalData. An equal key added again replaces the
     * earlier entry.
     */
    private var definedViewGoalsDataSet = ConcurrentHashMap<ViewGoalData, Boolean>()

    /**
     * Used as a concurrent set. Keys are the goal labels, and every value is written as false.
     */
    private var definedGoalsDataSet = ConcurrentHashMap<GoalLabels, Boolean>()

    companion object {}

    init {
        val adapter = moshi.adapter<MutableList<Goal>>(
            Types.newParameterizedType(
                MutableList::class.java,
                Goal::class.java
            )
        )
        val converter = MoshiPreferenceConverter(adapter)
        // Persisted as JSON through Moshi under "defined_goals" in the private "goal_store" file.
        // When nothing is stored yet, it reads as an empty list.
        definedGoals = preferences.getObject("defined_goals", mutableListOf(), converter)
    }


    fun restoreGoals() {
        // Call this before initGoalsDataSets: the goal labels built there collect their view goals
        // from definedViewGoalsDataSet, so in the other order every label gets an empty view goal
        // list.
        populateViewGoalsDataSet(definedGoals.get())
    }

    fun initGoalsDataSets() {
        populateGoalsDataSet(definedGoals.get())
    }

    fun addGoals(goals: List<Goal>) {
        val currentGoals = definedGoals.get()
        // Each incoming goal replaces any stored goal with the same name, together with its label
        // and all of its view goal entries, so names stay unique in the persisted list.
        for (goal in goals) {
            // A goal with the same name replaces the previous one and its data
            currentGoals.filter { it.name == goal.name }.let {
                if (it.isNotEmpty()) {
                    currentGoals.remove(it[0])
                    definedGoalsDataSet.keys.filter { goalLabel ->
                        goalLabel.name == it[0].name
                    }.let { goalLabel ->
                        goalLabel.forEach { label -> definedGoalsDataSet.remove(label) }
                    }
                    definedViewGoalsDataSet.keys.filter { viewGoalData ->
                        viewGoalData.parentGoalName == it[0].name
                    }.let { viewGoalData ->
                        for (viewGoal3 in viewGoalData) {
                            definedViewGoalsDataSet.remove(viewGoal3)
                        }
                    }
                }
            }
            currentGoals.add(goal)
        }
        // Persist the whole merged list, not only the incoming goals.
        definedGoals.set(currentGoals)
        // View goals have to be added before goal labels, because populateGoalsDataSet attaches to
        // each goal the view goals already in definedViewGoalsDataSet with the same name. Only the
        // incoming goals are populated here, so entries for the other goals are left as they are.
        populateViewGoalsDataSet(goals)
        populateGoalsDataSet(goals)
        Plog.get("Analytics", "Goal").info("New Goal Message received. Goals are updated") {
            "number of goals" to currentGoals.size
            "goals" to currentGoals
        }
    }

    fun removeGoals(goalNames: Set<String>) {
        val currentGoals = definedGoals.get()
        val selectedGoals =
            currentGoals.filter { goal -> goalNames.any { goalName -> goal.name == goalName } }
        // A name with no stored goal is only logged. Its in-memory entries are still removed
        // below.
        if (selectedGoals.size < goalNames.size) {
            Plog.get("Analytics", "Goal").warn("removing defined Goals, some goals to be removed weren't found")
        }
        definedGoalsDataSet.keys.filter { goalLabel: GoalLabels ->
            goalNames.any { goalName: String ->
                goalLabel.name == goalName
            }
        }.let { goalLabel: List<GoalLabels> ->
            for (goalLabel2 in goalLabel) {
                definedGoalsDataSet.remove(goalLabel2)
            }
        }
        definedViewGoalsDataSet.keys.filter { viewGoalData ->
            goalNames.any { goalName -> viewGoalData.parentGoalName == goalName }
        }.let { viewGoalData ->
            for (viewGoal in viewGoalData) {
                definedViewGoalsDataSet.remove(viewGoal)
            }
        }
        for (g in selectedGoals) {
            currentGoals.remove(g)
        }
        // Write the mutated list back, because changes to the list returned by get() are not
        // persisted on their own.
        definedGoals.set(currentGoals)
    }

    private fun populateViewGoalsDataSet(goals: List<Goal>) {
        for (goal in goals) {
            for (viewGoal2 in goal.viewGoals) {
                // A null fragment info marks a view goal that belongs to an activity.
                // getActivityViewGoals selects only these.
                val goalInfo = if (viewGoal2.goalMessageFragmentInfo == null) {
                    null
                } else {
                    GoalFragmentInfo(
                        viewGoal2.goalMessageFragmentInfo.actualName,
                        goalFragmentObfuscatedNameExtractor.resolveMessage(viewGoal2.goalMessageFragmentInfo),
                        viewGoal2.goalMessageFragmentInfo.fragmentId,
                        viewGoal2.activityClassName
                    )
                }
                val viewGoalData = ViewGoalData(
                    goal.name, viewGoal2.targetValues,
                    viewType = viewGoal2.viewType, viewID = viewGoal2.viewID,
                    activityClassName = viewGoal2.activityClassName, goalFragmentInfo = goalInfo
                )
                definedViewGoalsDataSet.remove(viewGoalData)
                definedViewGoalsDataSet[viewGoalData] = false
            }
        }
    }

    private fun populateGoalsDataSet(goals: List<Goal>) {
        goals.forEach { gl ->
            definedGoalsDataSet.keys.removeIf { it.name == gl.name }
            when (gl.goalType) {
                GoalType.ACTIVITY_REACH -> {
                    gl as ActivityReachGoal
                    val vg = definedViewGoalsDataSet.keys.filter { viewGoalData ->
                        viewGoalData.parentGoalName == gl.name
                    }.toMutableList()
                    definedGoalsDataSet[ActivityReachGoal2(
                        GoalType.ACTIVITY_REACH, gl.name, gl.activityClassName,
                        gl.activityFunnel, vg
                    )] = false
                }
                GoalType.FRAGMENT_REACH -> {
                    gl as FragmentReachGoal
                    val goalInfo = GoalFragmentInfo(
                        gl.goalMessageFragmentInfo.actualName,
                        goalFragmentObfuscatedNameExtractor.resolveMessage(gl.goalMessageFragmentInfo),
                        gl.goalMessageFragmentInfo.fragmentId,
                        gl.activityClassName
                    )
                    val vg = definedViewGoalsDataSet.keys.filter {  viewGoalData ->
                        viewGoalData.parentGoalName == gl.name
                    }.toMutableList()
                    definedGoalsDataSet[FragmentReachGoal2(
                        GoalType.FRAGMENT_REACH, gl.name, gl.activityClassName,
                        goalInfo, gl.fragmentFunnel, vg
                    )] = false
                }
                GoalType.BUTTON_CLICK -> {
                    gl as ButtonClickGoal
                    val goalInfo = if (gl.goalMessageFragmentInfo == null) {
                        null
                    } else {
                        GoalFragmentInfo(
                            gl.goalMessageFragmentInfo.actualName,
                            goalFragmentObfuscatedNameExtractor.resolveMessage(gl.goalMessageFragmentInfo),
                            gl.goalMessageFragmentInfo.fragmentId,
                            gl.activityClassName
                        )
                    }
                    val vg = definedViewGoalsDataSet.keys.filter {viewGoalData ->
                        viewGoalData.parentGoalName == gl.name
                    }.toMutableList()
                    definedGoalsDataSet[ButtonClickGoal2(
                        GoalType.BUTTON_CLICK, gl.name, gl.activityClassName,
                        goalInfo, gl.buttonID, vg
                    )] = false
                }
            }

        }
    }

    /**
     * For activity reach goals, description is compared with the activity name.
     */
    fun getActivityReachGoals(activityName: String): List<ActivityReachGoal2> {
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is ActivityReachGoal2
                        && it.activityClassName == activityName
            }
            .map { it as ActivityReachGoal2 }
            .toList()
    }

    /**
     * A fragment matches when activity and fragment id are equal and the session name equals
     * either the actual or the resolved name.
     */
    fun getFragmentReachGoals(sessionFragmentInfo: SessionFragmentInfo): List<FragmentReachGoal2> {
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is FragmentReachGoal2
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && (it.goalFragmentInfo.actualName == sessionFragmentInfo.fragmentName
                        || it.goalFragmentInfo.obfuscatedNames == sessionFragmentInfo.fragmentName)
                        && it.goalFragmentInfo.fragmentId == sessionFragmentInfo.fragmentId
            }
            .map { it as FragmentReachGoal2 }
            .toList()
    }

    /**
     * Only goals without fragment info count as activity button goals. Fragment ones are served by
     * getFragmentButtonClickGoals.
     */
    fun getActivityButtonClickGoals(activityName: String): List<ButtonClickGoal2> {
        return definedGoalsDataSet.keys().asSequence()
            .filter { gl ->
                gl is ButtonClickGoal2
                        && gl.activityClassName == activityName
                        && gl.goalFragmentInfo == null
            }
            .map { it as ButtonClickGoal2 }
            .toList()
    }

    /**
     * && binds tighter than ||, so this is two alternatives. Both need the same activity and
     * fragment id, and they differ only in matching the fragment by its actual name or by its
     * resolved name.
     */
    fun getFragmentButtonClickGoals(sessionFragmentInfo: SessionFragmentInfo): List<ButtonClickGoal2> {
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is ButtonClickGoal2
                        && it.goalFragmentInfo != null
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && it.goalFragmentInfo?.fragmentId == sessionFragmentInfo.fragmentId
                        && it.goalFragmentInfo?.actualName == sessionFragmentInfo.fragmentName
                        || it is ButtonClickGoal2
                        && it.goalFragmentInfo != null
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && it.goalFragmentInfo?.fragmentId == sessionFragmentInfo.fragmentId
                        && it.goalFragmentInfo?.obfuscatedNames == sessionFragmentInfo.fragmentName
            }
            .map { it as ButtonClickGoal2 }
            .toList()
    }

    fun getActivityViewGoals(activityName: String): List<ViewGoalData> {
        return definedViewGoalsDataSet.keys.filter { viewGoal3 ->
            viewGoal3.goalFragmentInfo == null
                    && viewGoal3.activityClassName == activityName
        }
    }

    /**
     * Unlike the activity variant, no activity name is compared here. A view goal matches on
     * fragment id plus either the actual or the resolved fragment name.
     */
    fun getFragmentViewGoals(sessionFragmentInfo: SessionFragmentInfo): List<ViewGoalData> {
        return definedViewGoalsDataSet.keys.filter { viewGoal3 ->
            viewGoal3.goalFragmentInfo != null
                    && viewGoal3.goalFragmentInfo!!.fragmentId == sessionFragmentInfo.fragmentId
                    && viewGoal3.goalFragmentInfo!!.actualName == sessionFragmentInfo.fragmentName
                    || viewGoal3.goalFragmentInfo != null
                    && viewGoal3.goalFragmentInfo!!.fragmentId == sessionFragmentInfo.fragmentId
                    && viewGoal3.goalFragmentInfo!!.obfuscatedNames == sessionFragmentInfo.fragmentName
        }
    }

    /**
     * Views that cannot be found are skipped, and their currentValue keeps its previous value.
     */
    fun updateActivityViewGoals(viewGoalDataSet: List<ViewGoalData>, activity: Activity) {
        for (viewGoalData in viewGoalDataSet) {
            val uiElement = ViewFinder.findView(viewGoalData, activity)
            uiElement?.run { updateViewGoalValue(this, viewGoalData) }
        }
    }

    fun updateFragmentViewGoals(viewGoalDataSet: List<ViewGoalData>, fragment: Fragment) {
        for (viewGoalData in viewGoalDataSet) {
            val uiElement = ViewFinder.findView(viewGoalData, fragment)
            uiElement?.run { updateViewGoalValue(this, viewGoalData) }
        }
    }

    /**
     * View types not listed below leave currentValue unchanged and log nothing.
     */
    private fun updateViewGoalValue(v: View, viewGoalData: ViewGoalData) {
        var incorrectTypes = false
        when (viewGoalData.viewType) {
            ViewGoalType.TEXT_VIEW -> {
                if (v is TextView) {
                    viewGoalData.currentValue = v.text.toString()
                } else {
                    incorrectTypes = true
                }
            }
            ViewGoalType.SWITCH -> {
                if (v is Switch) {
                    // Stored as "true" or "false".
                    viewGoalData.currentValue = v.isChecked.toString()
                } else {
                    incorrectTypes = true
                }
            }
            ViewGoalType.BUTTON -> {
                if (v is Button) {
                    viewGoalData.currentValue = v.text.toString()
                } else {
                    incorrectTypes = true
                }
            }
            else -> {
            }
        }
        // A view whose class does not fit the declared type is logged, and its value is replaced
        // by a fixed marker string.
        if (incorrectTypes) {
            Plog.get("Analytics", "Goal").error("trying to update viewGoalData current value, viewGoalData type is incorrect. The viewGoalData will be ignored") {
                "goalName" to viewGoalData.parentGoalName
                "viewId" to viewGoalData.viewID
                "ExpectedType" to viewGoalData.viewType
                "actualType" to v.javaClass.simpleName
            }
            // Marks the value so the view goal is reported as erroneous
            viewGoalData.currentValue = "stat_error_view_goal"
        }
    }

}
