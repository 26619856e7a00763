/*
 * Holds a fragment's name, its id and a map from Long keys to other names for the same fragment,
 * with value-style equality over all three fields. Moshi reads and writes it through the generated
 * adapter requested by the annotation. ViewGoal compares and hashes goals using this class's
 * equals and hashCode.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The map defaults to an empty mutable map, which the JSON adapter relies on when the map key is
 * absent from the input.
 */
@JsonClass(generateAdapter = true)
class GoalMessageFragmentInfo(@Json(name = "actual_name") val actualName: String,
                              @Json(name = "obfuscated_names") val obfuscatedNames: Map<Long, String> = mutableMapOf(),
                              @Json(name = "id") val fragmentId: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Compares the exact runtime class rather than using `is`, so an instance never equals an
        // instance of a subclass.
        if (javaClass != other?.javaClass) return false

        other as GoalMessageFragmentInfo

        if (actualName != other.actualName) return false
        // Map equality compares entries, so two separately built maps with the same pairs are
        // equal.
        if (obfuscatedNames != other.obfuscatedNames) return false
        if (fragmentId != other.fragmentId) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same three fields that equals compares, so equal instances always hash alike;
        // a field added to one method must be added to the other.
        var result = fragmentId.hashCode()
        result = 31 * result + actualName.hashCode()
        result = 31 * result + obfuscatedNames.hashCode()
        return result
    }

    override fun toString(): String {
        // The text labels actualName as fragmentName and names the class GoalFragmentInfo, so logs
        // will not show the property names.
        return "GoalFragmentInfo(" +
                "fragmentName='$actualName', " +
                "obfuscatedNames='$obfuscatedNames', " +
                "fragmentId='$fragmentId'" +
                ")"
    }
}
