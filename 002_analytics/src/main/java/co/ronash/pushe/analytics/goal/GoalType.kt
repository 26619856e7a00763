/*
 * Kinds of goal; GoalStore switches on this to choose each goal's data class.
 */
package co.ronash.pushe.analytics.goal

/**
 * Written in JSON by name, which is also its toString(), the label GoalJsonAdapterFactory reads.
 */
enum class GoalType {
    ACTIVITY_REACH,
    FRAGMENT_REACH,
    BUTTON_CLICK
}
