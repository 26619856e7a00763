/*
 * Converts EventMessage to and from a JSON object with the keys name, action and time. Reading
 * collects the three values, skips any other key, and rejects an explicit null for any of them. It
 * requires name and action, while time may be absent. Writing always emits all three keys in a
 * fixed order. Both directions share a String adapter and a Time adapter taken from the Moshi
 * instance passed to the constructor.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EventMessageJsonAdapter(moshi: Moshi) : JsonAdapter<EventMessage>() {
    /**
     * Order matters here: selectName returns 0, 1 or 2 by position in this list, and fromJson's
     * branches rely on those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "action", "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "name")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
            kotlin.collections.emptySet(), "time")

    override fun toString(): String = "GeneratedJsonAdapter(EventMessage)"

    override fun fromJson(reader: JsonReader): EventMessage {
        var name: String? = null
        var action: String? = null
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> action = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'action' was null at ${reader.path}")
                2 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = EventMessage(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                action = action ?: throw JsonDataException("Required property 'action' missing at ${reader.path}")
        )
        // time is not a constructor parameter, so it is assigned after construction; when the JSON
        // has no time, the object keeps the value it already holds.
        result.time = time ?: result.time
        return result
    }

    override fun toJson(writer: JsonWriter, value: EventMessage?) {
        if (value == null) {
            // A null message is refused outright instead of being written as JSON null.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
