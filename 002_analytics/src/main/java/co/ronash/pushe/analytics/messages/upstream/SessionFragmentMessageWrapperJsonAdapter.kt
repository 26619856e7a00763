/*
 * Converts SessionFragmentMessageWrapper to and from a JSON object keyed "name", "start_time",
 * "duration" and "fragment_flows". fromJson reads keys in any order into local nullable holders,
 * skips unknown keys, then requires the first three and falls back to the constructor's default
 * when "fragment_flows" is absent. Nested fragment lists are handled by an adapter obtained from
 * Moshi for Map<String, List<SessionFragmentMessageWrapper>>, so the same wrapper type recurs
 * inside the map. toJson always writes all four keys in a fixed order and rejects a null value.
 */
package co.ronash.pushe.analytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SessionFragmentMessageWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<SessionFragmentMessageWrapper>() {

    /**
     * The order of these names sets the indexes that selectName returns, so it must match the 0 to
     * 3 branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "start_time", "duration",
            "fragment_flows")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "name")
    /**
     * A primitive long adapter that is shared by startTime and duration; an explicit JSON null
     * yields null, which fromJson turns into an error.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
            kotlin.collections.emptySet(), "startTime")
    private val mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter: JsonAdapter<MutableMap<String, MutableList<SessionFragmentMessageWrapper>>> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Types.newParameterizedType(List::class.java, SessionFragmentMessageWrapper::class.java)), kotlin.collections.emptySet(), "fragmentFlows")

    override fun toString(): String = "GeneratedJsonAdapter(SessionFragmentMessageWrapper)"

    override fun fromJson(reader: JsonReader): SessionFragmentMessageWrapper {
        var name: String? = null
        var startTime: Long? = null
        var duration: Long? = null
        var fragmentFlows: MutableMap<String, MutableList<SessionFragmentMessageWrapper>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present but set to null fails here, while a key that is absent
                // fails later at construction.
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> startTime = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startTime' was null at ${reader.path}")
                2 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                3 -> fragmentFlows = mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'fragmentFlows' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its whole value are consumed so that the next
                    // hasNext sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Building without fragmentFlows throws for any missing required field and also captures
        // the constructor's default map.
        val result = SessionFragmentMessageWrapper(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                startTime = startTime ?: throw JsonDataException("Required property 'startTime' missing at ${reader.path}"),
                duration = duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}")
        )
        // For {"name":"a","start_time":5,"duration":2} the map is absent, so result.fragmentFlows
        // is used; if the key is given, the parsed map replaces that default.
        return SessionFragmentMessageWrapper(
                name = name,
                startTime = startTime,
                duration = duration,
                fragmentFlows = fragmentFlows ?: result.fragmentFlows
        )
    }

    /**
     * Only non-null values are accepted; a null must be handled by wrapping the adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: SessionFragmentMessageWrapper?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("start_time")
        longAdapter.toJson(writer, value.startTime)
        writer.name("duration")
        longAdapter.toJson(writer, value.duration)
        writer.name("fragment_flows")
        // The map is written even when it is empty, so readers always see a "fragment_flows"
        // object.
        mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter.toJson(writer, value.fragmentFlows)
        writer.endObject()
    }
}
