/*
 * Gives activity and fragment nodes one type, so fragment paths can be walked downward uniformly.
 */
package co.ronash.pushe.analytics.session

/**
 * A node of the session flow: an activity or a fragment, with the fragments shown in each of its
 * containers (keyed by container id), in order.
 */
internal abstract class BaseSession {
    abstract var fragmentFlows: MutableMap<String, MutableList<SessionFragment>>
}
