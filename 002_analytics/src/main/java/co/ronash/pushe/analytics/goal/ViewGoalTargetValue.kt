/*
 * Holds one accepted target string for a view goal and whether case is ignored when it is
 * compared. Equality and hashing cover both fields, so the same text with a different flag counts
 * as a different value.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ViewGoalTargetValue(@Json(name = "value") val targetValue: String,
                               @Json(name = "ignore_case") val ignoreCase: Boolean = false) {

    override fun hashCode(): Int {
        val baseHash = targetValue.hashCode()
        // Adds 1 when ignoreCase is set. For example, "ab" hashes to 3105, which gives 96255
        // without ignoreCase and 96256 with it.
        return baseHash * 31 + if(ignoreCase) 1 else 0
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        // The identity check is a shortcut; the full check requires the same class and matching
        // text and flag.
        return other is ViewGoalTargetValue && targetValue == other.targetValue && ignoreCase == other.ignoreCase
    }
}
