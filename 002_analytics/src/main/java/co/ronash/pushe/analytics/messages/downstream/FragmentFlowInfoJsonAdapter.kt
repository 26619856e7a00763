/*
 * Moshi adapter that reads and writes FragmentFlowInfo as a JSON object with activity_name and
 * fragment_id strings. fromJson matches keys by their index in options and skips unknown keys. It
 * throws JsonDataException when either field is null or absent. toJson always writes both fields
 * and refuses a null value outright.
 */
package co.ronash.pushe.analytics.messages.downstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FragmentFlowInfoJsonAdapter(moshi: Moshi) : JsonAdapter<FragmentFlowInfo>() {
    /**
     * The index of each name here is the case number in fromJson. Reordering this list without
     * changing the when branches would swap the fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activity_name", "fragment_id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "activityName")

    override fun toString(): String = "GeneratedJsonAdapter(FragmentFlowInfo)"

    override fun fromJson(reader: JsonReader): FragmentFlowInfo {
        var activityName: String? = null
        var fragmentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Example: {"fragment_id":"f","extra":1,"activity_name":"a"} selects 1, then -1
            // (skipped), then 0, giving activity name a and fragment id f. Key order does not
            // matter.
            when (reader.selectName(options)) {
                0 -> activityName = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'activityName' was null at ${reader.path}")
                1 -> fragmentId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'fragmentId' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return FragmentFlowInfo(
                activityName = activityName ?: throw JsonDataException("Required property 'activityName' missing at ${reader.path}"),
                fragmentId = fragmentId ?: throw JsonDataException("Required property 'fragmentId' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: FragmentFlowInfo?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("activity_name")
        stringAdapter.toJson(writer, value.activityName)
        writer.name("fragment_id")
        stringAdapter.toJson(writer, value.fragmentId)
        writer.endObject()
    }
}
