/*
 * Converts SessionFragment to and from a JSON object with five keys, following the same steps as
 * the activity adapter but without src_notif. fromJson fills nullable locals in any key order and
 * rejects explicit nulls. It skips unknown keys and then constructs twice, so a missing
 * fragment_flows becomes an empty map. Nested fragment lists go through the map adapter obtained
 * from Moshi, which comes back to SessionFragment for every level.
 */
package co.ronash.pushe.analytics.session

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class SessionFragmentJsonAdapter(moshi: Moshi) : JsonAdapter<SessionFragment>() {

    /**
     * selectName returns the index of the matched key in this list, and the branches 0 to 4 in
     * fromJson rely on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
        "start_time",
        "original_start_time",
        "duration",
        "fragment_flows")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * A single Long adapter serves start_time, original_start_time and duration.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "startTime")

    /**
     * Each element of the lists in this map is itself a SessionFragment, so reading or writing one
     * fragment recurses through its whole subtree.
     */
    private val mutableMapOfStringMutableListOfSessionFragmentAdapter:
            JsonAdapter<MutableMap<String, MutableList<SessionFragment>>> =
            moshi.adapter<MutableMap<String, MutableList<SessionFragment>>>(
                    Types.newParameterizedType(MutableMap::class.java, String::class.java,
                            Types.newParameterizedType(MutableList::class.java,
                                    SessionFragment::class.java)), emptySet(), "fragmentFlows")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SessionFragment)"
    }

    /**
     * Missing name, start_time, original_start_time or duration throws JsonDataException after the
     * object is closed. A present key with JSON null throws while that key is being read.
     */
    override fun fromJson(reader: JsonReader): SessionFragment {
        var name: String? = null
        var startTime: Long? = null
        var originalStartTime: Long? = null
        var duration: Long? = null
        var fragmentFlows: MutableMap<String, MutableList<SessionFragment>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException( "Non-null value 'name' was null at ${reader.path}")
                1 -> startTime = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'startTime' was null at ${reader.path}")
                2 -> originalStartTime = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'originalStartTime' was null at ${reader.path}")
                3 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'duration' was null at ${reader.path}")
                // A fragment_flows key holding null is an error, while an absent key means an
                // empty map.
                4 -> fragmentFlows = mutableMapOfStringMutableListOfSessionFragmentAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'fragmentFlows' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The name and the value of an unknown key are both skipped, so later keys are
                    // still read correctly.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built with the constructor defaults, which fill in the properties that were absent
        var result = SessionFragment(
                name = name ?: throw JsonDataException("Required property 'name' missing " +
                        "at ${reader.path}"),
                startTime = startTime ?: throw JsonDataException(
                    "Required property 'startTime' missing at ${reader.path}"),
                originalStartTime = originalStartTime ?: throw JsonDataException(
                    "Required property 'originalStartTime' missing at ${reader.path}"),
                duration = duration ?: throw JsonDataException(
                    "Required property 'duration' missing at ${reader.path}"))
        // The locals are non-null here because the first construction would have thrown.
        // fragmentFlows falls back to the first object's new empty mutable map when the key was
        // absent.
        result = SessionFragment(
                name = name,
                startTime = startTime,
                originalStartTime = originalStartTime,
                duration = duration,
                fragmentFlows = fragmentFlows ?: result.fragmentFlows)
        return result
    }

    override fun toJson(writer: JsonWriter, value: SessionFragment?) {
        // A null value throws immediately instead of writing JSON null; callers must wrap the
        // adapter with nullSafe for that.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("start_time")
        longAdapter.toJson(writer, value.startTime)
        writer.name("original_start_time")
        longAdapter.toJson(writer, value.originalStartTime)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("fragment_flows")
        // Writing the map recurses into each nested SessionFragment, so a deep fragment tree
        // produces nested JSON objects of the same shape.
        mutableMapOfStringMutableListOfSessionFragmentAdapter.toJson(writer, value.fragmentFlows)
        writer.endObject()
    }
}
