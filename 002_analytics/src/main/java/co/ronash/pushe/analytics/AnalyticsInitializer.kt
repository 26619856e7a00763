/*
 * Holds the single analytics component for the process and builds it from the core's component.
 * initialize runs under a lock and returns at once after its first run. getComponent first makes
 * sure the core instance exists, then returns the stored component, and its !! throws if
 * initialize never ran.
 */
package co.ronash.pushe.analytics

import android.content.Context

import co.ronash.pushe.analytics.dagger.AnalyticsComponent
import co.ronash.pushe.analytics.dagger.AnalyticsComponentImpl
import co.ronash.pushe.analytics.goal.GoalJsonAdapterFactory
import co.ronash.pushe.dagger.CoreComponent
import co.ronash.pushe.dagger.CoreComponentImpl

/**
 * Starts analytics on the core's CoreComponent. The core calls initialize (by this class's name)
 * when it builds its CoreComponent; the app reaches the API through getAnalytics.
 */
object AnalyticsInitializer {
    @Volatile
    private var component: AnalyticsComponent? = null

    @JvmStatic
    @Synchronized
    fun initialize(coreComponent: CoreComponent) {
        if (component != null) return
        coreComponent.moshi().enhance(GoalJsonAdapterFactory.createJsonAdapterFactory())
        val analyticsComponent = AnalyticsComponentImpl.builder().setCoreComponent(coreComponent).build()
        // Assigned before the start-up calls below, so code that reaches getComponent during them
        // already gets this component.
        component = analyticsComponent
        analyticsComponent.messageHandler.registerMailboxes()
        analyticsComponent.goalManager.resetGoals()
        analyticsComponent.sessionTracker.startTracking()
    }

    @JvmStatic
    fun getComponent(context: Context): AnalyticsComponent {
        CoreComponentImpl.getInstance(context)
        return component!!
    }

    @JvmStatic
    fun getAnalytics(context: Context): PusheAnalytics = getComponent(context).analytics
}
