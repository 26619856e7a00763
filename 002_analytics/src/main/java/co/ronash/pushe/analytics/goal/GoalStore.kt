/*
 * Persists the goals passed to addGoals as a Moshi-encoded list in a private SharedPreferences
 * file. It mirrors them in two concurrent maps used as sets: one holds view goal entries, and the
 * other holds one goal data per goal name, each carrying that goal's view goal entries. At startup
 * restoreGoals must run before initGoalsDataSets, and after that addGoals and removeGoals keep the
 * stored list and both maps in step by goal name. The query methods filter the maps by activity
 * name or by fragment id and name. The update methods write values read from on-screen views into
 * the returned ViewGoalData objects, which are the same instances the goal data lists hold.
 */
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
class GoalStore @Inject internal constructor(
    private val context: Context,
    private val moshi: PusheMoshi,
    private val goalFragmentObfuscatedNameExtractor: GoalFragmentObfuscatedNameExtractor
) {

    /**
     * A single SharedPreferences file wrapped by RxSharedPreferences. This class uses only its
     * defined_goals key.
     */
    private val preferences = RxSharedPreferences.create(
        context.getSharedPreferences("goal_store", Context.MODE_PRIVATE)
    )

    /**
     * The stored list outlives the process. Both maps below live only in memory and are rebuilt
     * from this list by restoreGoals and initGoalsDataSets.
     */
    private val definedGoals: Preference<MutableList<Goal>>

    /**
     * Used as a concurrent set keyed by ViewGoalData. An equal key added again replaces the
     * earlier entry.
     */
    private var definedViewGoalsDataSet = ConcurrentHashMap<ViewGoalData, Boolean>()

    /**
     * Used as a concurrent set. Keys are the goal data, and every value is written as false.
     */
    private var definedGoalsDataSet = ConcurrentHashMap<GoalData, Boolean>()

    init {
        // Moshi needs the full parameterized type MutableList<Goal>, because the list's element
        // type is erased at runtime and the element adapter is chosen from it.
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


    /**
     * Adds or replaces view goal entries for every stored goal. Entries already in the map for
     * goals that are not in the stored list are left there.
     */
    fun restoreGoals() {
        // Call this before initGoalsDataSets: the goal data built there collect their view goals
        // from definedViewGoalsDataSet, so in the other order every goal data gets an empty view goal
        // list.
        populateViewGoalsDataSet(definedGoals.get())
    }

    /**
     * Each goal data built here gets a snapshot of its view goal entries. A view goal added later
     * reaches a goal data only when that goal is populated again, as addGoals does.
     */
    fun initGoalsDataSets() {
        populateGoalsDataSet(definedGoals.get())
    }

    fun addGoals(goals: List<Goal>) {
        // This list is changed in place below, and definedGoals.set writes it back as a whole at
        // the end.
        val currentGoals = definedGoals.get()
        // Each incoming goal replaces any stored goal with the same name, together with its data
        // and all of its view goal entries, so names stay unique in the persisted list.
        for (goal in goals) {
            // A goal with the same name replaces the previous one and its data
            currentGoals.filter { it.name == goal.name }.let {
                // Only it[0] is removed. One is enough because this loop keeps at most one stored
                // goal per name, even when a single batch repeats a name.
                if (it.isNotEmpty()) {
                    currentGoals.remove(it[0])
                    // Matching keys are first copied into a list and then removed one by one, so
                    // the map is not changed while the filter walks it.
                    definedGoalsDataSet.keys.filter { goalData ->
                        goalData.name == it[0].name
                    }.let { goalDataList ->
                        goalDataList.forEach { goalData -> definedGoalsDataSet.remove(goalData) }
                    }
                    definedViewGoalsDataSet.keys.filter { viewGoalData ->
                        viewGoalData.parentGoalName == it[0].name
                    }.let { viewGoalDataList ->
                        for (viewGoalData in viewGoalDataList) {
                            definedViewGoalsDataSet.remove(viewGoalData)
                        }
                    }
                }
            }
            // The new goal is appended, so a replaced goal moves to the end. For example, stored
            // [A, B] plus an incoming A2 with A's name gives [B, A2].
            currentGoals.add(goal)
        }
        // Persist the whole merged list, not only the incoming goals.
        definedGoals.set(currentGoals)
        // View goals have to be added before goal data, because populateGoalsDataSet attaches to
        // each goal the view goals already in definedViewGoalsDataSet with the same name. Only the
        // incoming goals are populated here, so entries for the other goals are left as they are.
        populateViewGoalsDataSet(goals)
        populateGoalsDataSet(goals)
        // The logged count and list are for the merged goals, not for the incoming batch.
        Plog.get("Analytics", "Goal").info("New Goal Message received. Goals are updated") {
            "number of goals" to currentGoals.size
            "goals" to currentGoals
        }
    }

    fun removeGoals(goalNames: Set<String>) {
        val currentGoals = definedGoals.get()
        // Goals are picked by exact name. For example, names {a, x} with only a stored give one
        // selected goal, so 1 < 2 and the warning below is logged.
        val selectedGoals =
            currentGoals.filter { goal -> goalNames.any { goalName -> goal.name == goalName } }
        // A name with no stored goal is only logged. Its in-memory entries are still removed
        // below.
        if (selectedGoals.size < goalNames.size) {
            Plog.get("Analytics", "Goal").warn("removing defined Goals, some goals to be removed weren't found")
        }
        // The goal data of every named goal is dropped, found by name in the key set rather than
        // through the stored list.
        definedGoalsDataSet.keys.filter { goalData: GoalData ->
            goalNames.any { goalName: String ->
                goalData.name == goalName
            }
        }.let { goalDataList: List<GoalData> ->
            for (goalData in goalDataList) {
                definedGoalsDataSet.remove(goalData)
            }
        }
        // View goal entries are dropped by parent goal name, so the view goals of a removed goal
        // are no longer returned by the view goal queries.
        definedViewGoalsDataSet.keys.filter { viewGoalData ->
            goalNames.any { goalName -> viewGoalData.parentGoalName == goalName }
        }.let { viewGoalDataList ->
            for (viewGoalData in viewGoalDataList) {
                definedViewGoalsDataSet.remove(viewGoalData)
            }
        }
        // Removal from the stored list comes last and works by equality with the selected goal
        // objects.
        for (g in selectedGoals) {
            currentGoals.remove(g)
        }
        // Write the mutated list back, because changes to the list returned by get() are not
        // persisted on their own.
        definedGoals.set(currentGoals)
    }

    /**
     * Builds one ViewGoalData per view goal of each given goal. Each one is tagged with the goal's
     * name so that later steps can find it by parentGoalName.
     */
    private fun populateViewGoalsDataSet(goals: List<Goal>) {
        for (goal in goals) {
            for (viewGoal in goal.viewGoals) {
                // A null fragment info marks a view goal that belongs to an activity.
                // getActivityViewGoals selects only these.
                val goalInfo = if (viewGoal.goalMessageFragmentInfo == null) {
                    null
                } else {
                    // The second name comes from the extractor and is null when the version code
                    // is unknown or has no entry. In that case only the actual name can match in
                    // the fragment queries.
                    GoalFragmentInfo(
                        viewGoal.goalMessageFragmentInfo.actualName,
                        goalFragmentObfuscatedNameExtractor.extractObfuscatedName(viewGoal.goalMessageFragmentInfo),
                        viewGoal.goalMessageFragmentInfo.fragmentId,
                        viewGoal.activityClassName
                    )
                }
                val viewGoalData = ViewGoalData(
                    goal.name, viewGoal.targetValues,
                    viewType = viewGoal.viewType, viewID = viewGoal.viewID,
                    activityClassName = viewGoal.activityClassName, goalFragmentInfo = goalInfo
                )
                // A map's put on a key equal to one already present keeps the old key object and
                // changes only the value. Removing first makes the new ViewGoalData, with its
                // current fields, the stored key.
                definedViewGoalsDataSet.remove(viewGoalData)
                definedViewGoalsDataSet[viewGoalData] = false
            }
        }
    }

    /**
     * Rebuilds one goal data per given goal and attaches the view goal entries already in
     * definedViewGoalsDataSet under the same name.
     */
    private fun populateGoalsDataSet(goals: List<Goal>) {
        goals.forEach { goal ->
            definedGoalsDataSet.keys.removeIf { it.name == goal.name }
            // The cast in each branch requires goalType to agree with the goal's class. A goal
            // whose type names another class fails here with ClassCastException.
            when (goal.goalType) {
                GoalType.ACTIVITY_REACH -> {
                    goal as ActivityReachGoal
                    // toMutableList copies the matches, so this goal data keeps its list even when
                    // the map changes later.
                    val viewGoalDataList = definedViewGoalsDataSet.keys.filter { viewGoalData ->
                        viewGoalData.parentGoalName == goal.name
                    }.toMutableList()
                    definedGoalsDataSet[ActivityReachGoalData(
                        GoalType.ACTIVITY_REACH, goal.name, goal.activityClassName,
                        goal.activityFunnel, viewGoalDataList
                    )] = false
                }
                GoalType.FRAGMENT_REACH -> {
                    goal as FragmentReachGoal
                    // A fragment reach goal always carries fragment info, so its goal data always
                    // has a non-null GoalFragmentInfo, which getFragmentReachGoals relies on.
                    val goalInfo = GoalFragmentInfo(
                        goal.goalMessageFragmentInfo.actualName,
                        goalFragmentObfuscatedNameExtractor.extractObfuscatedName(goal.goalMessageFragmentInfo),
                        goal.goalMessageFragmentInfo.fragmentId,
                        goal.activityClassName
                    )
                    val viewGoalDataList = definedViewGoalsDataSet.keys.filter {  viewGoalData ->
                        viewGoalData.parentGoalName == goal.name
                    }.toMutableList()
                    definedGoalsDataSet[FragmentReachGoalData(
                        GoalType.FRAGMENT_REACH, goal.name, goal.activityClassName,
                        goalInfo, goal.fragmentFunnel, viewGoalDataList
                    )] = false
                }
                GoalType.BUTTON_CLICK -> {
                    goal as ButtonClickGoal
                    // Fragment info is optional here. Null makes an activity button goal served by
                    // getActivityButtonClickGoals, and non-null makes a fragment one served by
                    // getFragmentButtonClickGoals.
                    val goalInfo = if (goal.goalMessageFragmentInfo == null) {
                        null
                    } else {
                        GoalFragmentInfo(
                            goal.goalMessageFragmentInfo.actualName,
                            goalFragmentObfuscatedNameExtractor.extractObfuscatedName(goal.goalMessageFragmentInfo),
                            goal.goalMessageFragmentInfo.fragmentId,
                            goal.activityClassName
                        )
                    }
                    val viewGoalDataList = definedViewGoalsDataSet.keys.filter {viewGoalData ->
                        viewGoalData.parentGoalName == goal.name
                    }.toMutableList()
                    definedGoalsDataSet[ButtonClickGoalData(
                        GoalType.BUTTON_CLICK, goal.name, goal.activityClassName,
                        goalInfo, goal.buttonID, viewGoalDataList
                    )] = false
                }
            }

        }
    }

    /**
     * For activity reach goals, description is compared with the activity name.
     */
    fun getActivityReachGoals(activityName: String): List<ActivityReachGoalData> {
        // keys() gives an Enumeration over the concurrent map. Walking it while goals are added or
        // removed does not throw, and toList collects the matches into a new list.
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is ActivityReachGoalData
                        && it.activityClassName == activityName
            }
            .map { it as ActivityReachGoalData }
            .toList()
    }

    /**
     * A fragment matches when activity and fragment id are equal and the session name equals
     * either the actual or the resolved name.
     */
    fun getFragmentReachGoals(sessionFragmentInfo: SessionFragmentInfo): List<FragmentReachGoalData> {
        // Example: a session with activity A, fragment name f and id 1 matches goal data with
        // activity A, id 1 and either name equal to f. The same names with id 2 do not match.
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is FragmentReachGoalData
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && (it.goalFragmentInfo.actualName == sessionFragmentInfo.fragmentName
                        || it.goalFragmentInfo.obfuscatedName == sessionFragmentInfo.fragmentName)
                        && it.goalFragmentInfo.fragmentId == sessionFragmentInfo.fragmentId
            }
            .map { it as FragmentReachGoalData }
            .toList()
    }

    /**
     * Only goals without fragment info count as activity button goals. Fragment ones are served by
     * getFragmentButtonClickGoals.
     */
    fun getActivityButtonClickGoals(activityName: String): List<ButtonClickGoalData> {
        return definedGoalsDataSet.keys().asSequence()
            .filter { goal ->
                goal is ButtonClickGoalData
                        && goal.activityClassName == activityName
                        && goal.goalFragmentInfo == null
            }
            .map { it as ButtonClickGoalData }
            .toList()
    }

    /**
     * && binds tighter than ||, so this is two alternatives. Both need the same activity and
     * fragment id, and they differ only in matching the fragment by its actual name or by its
     * resolved name.
     */
    fun getFragmentButtonClickGoals(sessionFragmentInfo: SessionFragmentInfo): List<ButtonClickGoalData> {
        return definedGoalsDataSet.keys().asSequence()
            .filter {
                it is ButtonClickGoalData
                        && it.goalFragmentInfo != null
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && it.goalFragmentInfo?.fragmentId == sessionFragmentInfo.fragmentId
                        && it.goalFragmentInfo?.actualName == sessionFragmentInfo.fragmentName
                        || it is ButtonClickGoalData
                        && it.goalFragmentInfo != null
                        && it.activityClassName == sessionFragmentInfo.activityName
                        && it.goalFragmentInfo?.fragmentId == sessionFragmentInfo.fragmentId
                        && it.goalFragmentInfo?.obfuscatedName == sessionFragmentInfo.fragmentName
            }
            .map { it as ButtonClickGoalData }
            .toList()
    }

    /**
     * Returns the stored key objects themselves, so values written by updateActivityViewGoals show
     * up both in the map and in the goal data lists that hold them.
     */
    fun getActivityViewGoals(activityName: String): List<ViewGoalData> {
        return definedViewGoalsDataSet.keys.filter { viewGoalData ->
            viewGoalData.goalFragmentInfo == null
                    && viewGoalData.activityClassName == activityName
        }
    }

    /**
     * Unlike the activity variant, no activity name is compared here. A view goal matches on
     * fragment id plus either the actual or the resolved fragment name.
     */
    fun getFragmentViewGoals(sessionFragmentInfo: SessionFragmentInfo): List<ViewGoalData> {
        return definedViewGoalsDataSet.keys.filter { viewGoalData ->
            viewGoalData.goalFragmentInfo != null
                    && viewGoalData.goalFragmentInfo!!.fragmentId == sessionFragmentInfo.fragmentId
                    && viewGoalData.goalFragmentInfo!!.actualName == sessionFragmentInfo.fragmentName
                    || viewGoalData.goalFragmentInfo != null
                    && viewGoalData.goalFragmentInfo!!.fragmentId == sessionFragmentInfo.fragmentId
                    && viewGoalData.goalFragmentInfo!!.obfuscatedName == sessionFragmentInfo.fragmentName
        }
    }

    /**
     * Views that cannot be found are skipped, and their currentValue keeps its previous value.
     */
    fun updateActivityViewGoals(viewGoalDataSet: List<ViewGoalData>, activity: Activity) {
        // Each entry is looked up on its own, so one missing view does not stop the rest of the
        // list from updating.
        for (viewGoalData in viewGoalDataSet) {
            val uiElement = ViewFinder.findView(viewGoalData, activity)
            uiElement?.run { updateViewGoalValue(this, viewGoalData) }
        }
    }

    fun updateFragmentViewGoals(viewGoalDataSet: List<ViewGoalData>, fragment: Fragment) {
        for (viewGoalData in viewGoalDataSet) {
            // Works like the activity variant, but the view is searched for within the fragment.
            val uiElement = ViewFinder.findView(viewGoalData, fragment)
            uiElement?.run { updateViewGoalValue(this, viewGoalData) }
        }
    }

    /**
     * View types not listed below leave currentValue unchanged and log nothing.
     */
    private fun updateViewGoalValue(v: View, viewGoalData: ViewGoalData) {
        // Set when the found view's class does not fit the declared viewType, and checked once
        // after the when.
        var incorrectTypes = false
        when (viewGoalData.viewType) {
            ViewGoalType.TEXT_VIEW -> {
                // Button and Switch extend TextView, so a TEXT_VIEW entry also accepts them and
                // stores their text.
                if (v is TextView) {
                    viewGoalData.currentValue = v.text.toString()
                } else {
                    incorrectTypes = true
                }
            }
            ViewGoalType.SWITCH -> {
                // Only android.widget.Switch and its subclasses pass this check.
                if (v is Switch) {
                    // Stored as "true" or "false".
                    viewGoalData.currentValue = v.isChecked.toString()
                } else {
                    incorrectTypes = true
                }
            }
            ViewGoalType.BUTTON -> {
                // Switch extends Button, so a BUTTON entry that points at a switch stores the
                // switch's text, not its checked state.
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
