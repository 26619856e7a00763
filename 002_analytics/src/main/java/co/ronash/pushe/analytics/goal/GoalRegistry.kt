/*
 * Process-wide shared state: string lists keyed by fragment container, plus one list for
 * activities.
 */
package co.ronash.pushe.analytics.goal

object GoalRegistry {
    var fragmentFunnels: Map<FragmentContainer, List<String>> = mutableMapOf()
    val activityFunnel: MutableList<String> = mutableListOf()
}
