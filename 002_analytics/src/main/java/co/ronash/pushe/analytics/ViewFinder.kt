/*
 * Turns a goal's view id name into a resource id through the app's Resources and looks that id up
 * in an activity's or fragment's view tree, returning null when either step finds nothing.
 */
package co.ronash.pushe.analytics

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View

import co.ronash.pushe.analytics.goal.ViewGoalData

/**
 * Finds a goal's view by its id name (viewID) in an activity's or a fragment's view tree.
 */
object ViewFinder {
    fun findView(goalViewInformation: ViewGoalData, source: Activity): View? {
        val id = viewId(source, goalViewInformation.viewID) ?: return null
        return source.findViewById(id)
    }

    fun findView(goalViewInformation: ViewGoalData, source: Fragment): View? {
        // A fragment whose view is null has no tree to search.
        val view = source.view ?: return null
        val id = viewId(view.context, goalViewInformation.viewID) ?: return null
        return view.findViewById(id)
    }

    /**
     * getIdentifier returns 0 for an unknown name, which becomes null here.
     */
    private fun viewId(context: Context, viewID: String): Int? =
            context.resources.getIdentifier(viewID, "id", context.packageName).takeIf { it != 0 }
}
