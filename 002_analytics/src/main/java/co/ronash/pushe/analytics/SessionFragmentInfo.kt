package co.ronash.pushe.analytics

/**
 * The fragment being shown: its activity's simple class name, its own class name and the id name
 * of its container.
 */
data class SessionFragmentInfo(
        val activityName: String,
        val fragmentName: String,
        val fragmentId: String
)
