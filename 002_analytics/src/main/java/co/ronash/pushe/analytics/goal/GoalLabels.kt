package co.ronash.pushe.analytics.goal

/**
 * Display text; every subclass must supply both title and description.
 */
abstract class GoalLabels {
    abstract val title: String

    abstract val description: String
}
