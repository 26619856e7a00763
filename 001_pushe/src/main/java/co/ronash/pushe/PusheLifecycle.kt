package co.ronash.pushe

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's activity and (support) fragment lifecycle, and whether the app is in the foreground.
 * Its own activity callbacks are registered first, so isAppOpened is already up to date when the
 * callbacks registered later are told of an activity start or stop.
 */
class PusheLifecycle(context: Context) {
    private val application = context.applicationContext as Application
    private val fragmentCallbacks = CopyOnWriteArrayList<FragmentManager.FragmentLifecycleCallbacks>()
    private val watchedActivities = Collections.newSetFromMap(WeakHashMap<Activity, Boolean>())
    private var startedActivities = 0

    /** True while at least one of the app's activities is started. */
    val isAppOpened: Boolean
        get() = startedActivities > 0

    private val fragmentDispatcher = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentStarted(fm: FragmentManager, f: Fragment) =
                fragmentCallbacks.forEach { it.onFragmentStarted(fm, f) }

        override fun onFragmentResumed(fm: FragmentManager, f: Fragment) =
                fragmentCallbacks.forEach { it.onFragmentResumed(fm, f) }

        override fun onFragmentPaused(fm: FragmentManager, f: Fragment) =
                fragmentCallbacks.forEach { it.onFragmentPaused(fm, f) }

        override fun onFragmentStopped(fm: FragmentManager, f: Fragment) =
                fragmentCallbacks.forEach { it.onFragmentStopped(fm, f) }
    }

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = watchFragments(activity)

            override fun onActivityStarted(activity: Activity) {
                startedActivities++
                watchFragments(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun registerActivityCallbacks(callbacks: Application.ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** The callbacks hear the fragments (nested ones too) of every FragmentActivity of the app. */
    fun registerFragmentCallbacks(callbacks: FragmentManager.FragmentLifecycleCallbacks) {
        fragmentCallbacks.add(callbacks)
    }

    private fun watchFragments(activity: Activity) {
        if (activity !is FragmentActivity || !watchedActivities.add(activity)) return
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentDispatcher, true)
    }
}
