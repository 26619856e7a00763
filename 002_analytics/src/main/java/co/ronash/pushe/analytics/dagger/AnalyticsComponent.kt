/*
 * Dagger component that builds the analytics object graph on top of CoreComponent's bindings. It
 * exposes the main analytics services as provision properties and offers member injection for the
 * session-end task.
 */
package co.ronash.pushe.analytics.dagger

import android.content.Context

import co.ronash.pushe.analytics.PusheAnalytics
import co.ronash.pushe.analytics.SessionTracker
import co.ronash.pushe.analytics.goal.GoalManager
import co.ronash.pushe.analytics.messages.AnalyticsMessageHandler
import co.ronash.pushe.analytics.tasks.SessionEndDetectorTask
import co.ronash.pushe.dagger.CoreComponent
import co.ronash.pushe.internal.PusheComponent
import co.ronash.pushe.internal.PusheMoshi

import dagger.Component

@Component(dependencies = [CoreComponent::class])
interface AnalyticsComponent : PusheComponent {

    val context: Context
    val goalManager: GoalManager
    val sessionTracker: SessionTracker
    val messageHandler: AnalyticsMessageHandler
    val analytics: PusheAnalytics

    val moshi: PusheMoshi

    /**
     * Fills the task's injected members, so it must run before the task uses them.
     */
    fun inject(sessionEndDetectorTask: SessionEndDetectorTask)
}
