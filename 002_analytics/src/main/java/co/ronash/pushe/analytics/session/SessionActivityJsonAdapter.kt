/*
 * Converts SessionActivity to and from a JSON object with six keys. fromJson accepts the keys in
 * any order and stores each one in a nullable local. It rejects explicit nulls for the non-null
 * fields and skips unknown keys. It then builds the object twice, so that absent optional fields
 * take the constructor defaults. toJson writes all six keys in a fixed order, and the nested
 * fragment map goes through an adapter obtained from the Moshi instance passed in.
 */
package co.ronash.pushe.analytics.session

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class SessionActivityJsonAdapter(moshi: Moshi) : JsonAdapter<SessionActivity>() {

    /**
     * selectName returns the index of the matched key in this list, so the 0 to 5 branches in
     * fromJson depend on this order; reordering the keys means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name",
        "start_time",
        "original_start_time",
        "duration",
        "fragment_flows",
        "src_notif")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * One Long adapter is shared by start_time, original_start_time and duration.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
        emptySet(), "startTime")

    /**
     * Handles fragment_flows as a map from string keys to lists of SessionFragment, so nested
     * fragments are read and written through whatever adapter Moshi supplies for SessionFragment.
     */
    private val mutableMapOfStringMutableListOfSessionFragmentAdapter:
            JsonAdapter<MutableMap<String, MutableList<SessionFragment>>> =
        moshi.adapter<MutableMap<String, MutableList<SessionFragment>>>(
            Types.newParameterizedType(MutableMap::class.java, String::class.java,
                Types.newParameterizedType(MutableList::class.java,
                    SessionFragment::class.java)), emptySet(), "fragmentFlows")

    /**
     * Used only for src_notif, the one property whose value may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "sourceNotifMessageId")

    override fun toString(): String {
        return "GeneratedJsonAdapter(SessionActivity)"
    }

    override fun fromJson(reader: JsonReader): SessionActivity {
        var name: String? = null
        var startTime: Long? = null
        var originalStartTime: Long? = null
        var duration: Long? = null
        var fragmentFlows: MutableMap<String, MutableList<SessionFragment>>? = null
        var sourceNotifMessageId: String? = null
        // Separates a src_notif key whose value is null from a missing key. Both leave the local
        // null, but only a present key replaces the constructor default.
        var sourceNotifMessageId_isSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null fails here, reporting the value's
                // path, rather than later at construction.
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException( "Non-null value 'name' was null at ${reader.path}")
                1 -> startTime = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'startTime' was null at ${reader.path}")
                2 -> originalStartTime = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'originalStartTime' was null at ${reader.path}")
                3 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'duration' was null at ${reader.path}")
                // An explicit null for fragment_flows is rejected, while a missing key falls back
                // to an empty map.
                4 -> fragmentFlows = mutableMapOfStringMutableListOfSessionFragmentAdapter.fromJson(reader) ?: throw JsonDataException(
                    "Non-null value 'fragmentFlows' was null at ${reader.path}")
                5 -> {
                    sourceNotifMessageId = nullableStringAdapter.fromJson(reader)
                    sourceNotifMessageId_isSet = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader in step, so extra keys
                    // such as an unexpected "foo": {...} are ignored rather than breaking the
                    // loop.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Built with the constructor defaults, which fill in the properties that were absent
        var result = SessionActivity(
                name = name ?: throw JsonDataException("Required property 'name' missing " +
                        "at ${reader.path}"),
                startTime = startTime ?: throw JsonDataException(
                    "Required property 'startTime' missing at ${reader.path}"),
                originalStartTime = originalStartTime ?: throw JsonDataException(
                    "Required property 'originalStartTime' missing at ${reader.path}"),
                duration = duration ?: throw JsonDataException(
                    "Required property 'duration' missing at ${reader.path}"))
        // By this point the four required locals are known to be non-null, because the first
        // construction throws otherwise. For example, input with no fragment_flows and no
        // src_notif ends up with an empty mutable map and a null id, both taken from the first
        // object.
        result = SessionActivity(
                name = name,
                startTime = startTime,
                originalStartTime = originalStartTime,
                duration = duration,
                fragmentFlows = fragmentFlows ?: result.fragmentFlows,
                sourceNotifMessageId = if (sourceNotifMessageId_isSet)
                sourceNotifMessageId else result.sourceNotifMessageId)
        return result
    }

    override fun toJson(writer: JsonWriter, value: SessionActivity?) {
        // Null input is refused here; callers that need to write null must use the nullSafe
        // wrapper.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        // Every key is written on every call, so serialized output does not depend on which keys
        // the input JSON had.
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
        mutableMapOfStringMutableListOfSessionFragmentAdapter.toJson(writer, value.fragmentFlows)
        writer.name("src_notif")
        // sourceNotifMessageId may be null here, and it goes through the nullable adapter rather
        // than stringAdapter.
        nullableStringAdapter.toJson(writer, value.sourceNotifMessageId)
        writer.endObject()
    }
}
