package co.ronash.pushe.analytics.event

import co.ronash.pushe.EventAction

/**
 * An app event: its name and what kind of action it is.
 */
class Event(val name: String, val action: EventAction)
