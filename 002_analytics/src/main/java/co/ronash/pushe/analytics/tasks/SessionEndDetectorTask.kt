/*
 * When run, ends the current session, but only if the lifecycle reports the app as not open;
 * otherwise the session carries on.
 */
package co.ronash.pushe.analytics.tasks

import android.content.Context

import co.ronash.pushe.PusheLifecycle
import co.ronash.pushe.analytics.AnalyticsInitializer
import co.ronash.pushe.analytics.session.SessionFlowManager
import co.ronash.pushe.task.PusheAsyncTask

import javax.inject.Inject

/**
 * Run once the app has gone to the background: ends the session if the app is still there.
 */
class SessionEndDetectorTask : PusheAsyncTask() {
    @Inject
    lateinit var sessionFlowManager: SessionFlowManager

    @Inject
    lateinit var pusheLifecycle: PusheLifecycle

    override fun run(context: Context) {
        // Injection has to come first: both fields are lateinit and would throw if read before it.
        AnalyticsInitializer.getComponent(context).inject(this)
        if (!pusheLifecycle.isAppOpened) {
            sessionFlowManager.endSession()
        }
    }
}
