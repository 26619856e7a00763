/*
 * Reads and writes a RemoveGoalMessage as a JSON object whose only recognised key, "goals", holds
 * the goalNames string set. Both directions hand the set itself to one adapter, which is obtained
 * once from the supplied Moshi instance.
 */
package co.ronash.pushe.analytics.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * GENERATED CODE
 */
internal class RemoveGoalMessageJsonAdapter(moshi : Moshi)
    : JsonAdapter<RemoveGoalMessage>() {
    private val options : JsonReader.Options = JsonReader.Options.of("goals")
    /**
     * The adapter is requested with no qualifier annotations, and the "goalNames" argument only
     * labels this property in Moshi's error messages.
     */
    private val setOfStringAdapter : JsonAdapter<Set<String>> = moshi.adapter<Set<String>>(Types.newParameterizedType(Set::class.java, String::class.java), kotlin.collections.emptySet(), "goalNames")

    override fun toString(): String = "GeneratedJsonAdapter(RemoveGoalMessage)"
    override fun fromJson(reader : JsonReader): RemoveGoalMessage {
        var goalNames : Set<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "goals" throws here instead of being stored, so
                // goalNames can still be null after the loop only when the key never appeared.
                0 -> goalNames = setOfStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'goalNames' was null at " + reader.path)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing "goals" key throws rather than falling back to an empty set; for {"other":1},
        // the unknown key is skipped and this check then fails.
        return RemoveGoalMessage(
            goalNames = goalNames ?: throw JsonDataException("Required property 'goalNames' missing at " + reader.path)
        )
    }

    override fun toJson(writer : JsonWriter, value : RemoveGoalMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("goals")
        setOfStringAdapter.toJson(writer, value.goalNames)
        writer.endObject()
    }
}
