/*
 * Holds a fragment's activity class name, id and parent ids.
 */
package co.ronash.pushe.analytics.goal

data class FragmentContainer(
        val activityClassName: String,
        val fragmentId: String,
        val parentIds: List<String>
)
