/*
 * Converts ViewGoalTargetValue to and from a JSON object with keys value and ignore_case, using
 * Moshi's String and Boolean adapters for each field. Reading walks the object once, keeps each
 * recognized field and skips unknown keys, then builds the result; writing emits both keys.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ViewGoalTargetValueJsonAdapter(moshi: Moshi) : JsonAdapter<ViewGoalTargetValue>() {

    /**
     * selectName returns each key's index here, so value is 0 and ignore_case is 1, matching the
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("value", "ignore_case")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java, emptySet(), "targetValue"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.java, emptySet(), "ignoreCase"
    )

    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ViewGoalTargetValue").append(')') }

    override fun fromJson(reader: JsonReader): ViewGoalTargetValue {
        var targetValue: String? = null
        var ignoreCase: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for either key throws instead of counting as absent, and a
                // repeated key keeps its last value.
                0 -> targetValue = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'targetValue' was null at " + reader.path
                )
                1 -> ignoreCase = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'ignoreCase' was null at " + reader.path
                )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only value is required, so {"ignore_case":true} throws here once the object has been
        // consumed, while a missing ignore_case keeps the constructor's default.
        val result = ViewGoalTargetValue(
            targetValue = targetValue ?: throw JsonDataException(
                "Required property 'targetValue' missing at " + reader.path
            )
        )
        // Keep the class default for ignoreCase unless the JSON provided one
        return result.copy(ignoreCase = ignoreCase ?: result.ignoreCase)
    }

    override fun toJson(writer: JsonWriter, value: ViewGoalTargetValue?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both keys are always written, even when ignoreCase equals the default, so the output
        // reads back through fromJson unchanged.
        writer.beginObject()
        writer.name("value")
        stringAdapter.toJson(writer, value.targetValue)
        writer.name("ignore_case")
        booleanAdapter.toJson(writer, value.ignoreCase)
        writer.endObject()
    }
}
