package co.ronash.pushe.analytics

/**
 * A goal's fragment, with obfuscatedName the fragment's class name in this app version (null when
 * the goal gives none for it) and activityName the activity it is shown in.
 */
data class GoalFragmentInfo(
        val actualName: String,
        val obfuscatedName: String?,
        val fragmentId: String,
        val activityName: String
)
