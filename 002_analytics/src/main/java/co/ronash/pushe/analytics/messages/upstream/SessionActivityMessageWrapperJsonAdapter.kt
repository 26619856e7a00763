/*
 * Reads and writes SessionActivityMessageWrapper as a JSON object keyed name, start_time,
 * duration, fragment_flows and src_notif. fromJson collects the values into locals and rejects
 * explicit nulls on every key except src_notif. It then builds the object in two steps, so that
 * keys missing from the JSON take the constructor's defaults. Nested fragment entries are handled
 * by whatever adapter the Moshi instance supplies for SessionFragmentMessageWrapper. toJson writes
 * all five keys in a fixed order.
 */
package co.ronash.pushe.analytics.messages.upstream

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SessionActivityMessageWrapperJsonAdapter(moshi: Moshi) : JsonAdapter<SessionActivityMessageWrapper>() {
    private val options = JsonReader.Options.of(
            "name",
            "start_time",
            "duration",
            "fragment_flows",
            "src_notif")

    private val stringAdapter = moshi.adapter<String>(
            String::class.java,
            emptySet(),
            "name")
    /**
     * Uses the primitive long type and is shared by start_time and duration. A JSON null for
     * either is caught by the throw in fromJson.
     */
    private val longAdapter = moshi.adapter<Long>(
            Long::class.javaPrimitiveType!!,
            emptySet(),
            "startTime")
    /**
     * The type is a map from String to a list of SessionFragmentMessageWrapper; the element
     * adapter comes from the Moshi instance.
     */
    private val mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter =
            moshi.adapter<MutableMap<String, MutableList<SessionFragmentMessageWrapper>>>(
                    Types.newParameterizedType(
                            MutableMap::class.java,
                            String::class.java,
                            Types.newParameterizedType(MutableList::class.java, SessionFragmentMessageWrapper::class.java)),
                    emptySet(),
                    "fragmentFlows")
    /**
     * Only src_notif is read through a nullable adapter, so only that key accepts JSON null.
     */
    private val nullableStringAdapter = moshi.adapter<String?>(
            String::class.java,
            emptySet(),
            "sourceNotifMessageId")

    override fun toString(): String = "GeneratedJsonAdapter(SessionActivityMessageWrapper)"

    override fun fromJson(reader: JsonReader): SessionActivityMessageWrapper {
        var name: String? = null
        var startTime: Long? = null
        var duration: Long? = null
        var fragmentFlows: MutableMap<String, MutableList<SessionFragmentMessageWrapper>>? = null
        var sourceNotifMessageId: String? = null
        // This flag is needed because null is a legal src_notif value. It separates "key present
        // with null" from "key absent", which the null local alone cannot do.
        var sourceNotifMessageIdSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> startTime = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'startTime' was null at ${reader.path}")
                2 -> duration = longAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'duration' was null at ${reader.path}")
                3 -> fragmentFlows = mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'fragmentFlows' was null at ${reader.path}")
                4 -> {
                    // For example, "src_notif": null sets the flag with a null value, so the
                    // result takes null from the JSON rather than from the default.
                    sourceNotifMessageId = nullableStringAdapter.fromJson(reader)
                    sourceNotifMessageIdSet = true
                }
            }
        }
        reader.endObject()
        // Built with defaults first so absent optional fields take the constructor's default values
        val result = SessionActivityMessageWrapper(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                startTime = startTime ?: throw JsonDataException("Required property 'startTime' missing at ${reader.path}"),
                duration = duration ?: throw JsonDataException("Required property 'duration' missing at ${reader.path}")
        )
        // The returned object is a second instance that copies the required values and chooses
        // each optional one. For example, {"name":"Main","start_time":100,"duration":5} yields
        // fragmentFlows = {} (the first instance's fresh empty map) and sourceNotifMessageId =
        // null.
        return SessionActivityMessageWrapper(
                name = result.name,
                startTime = result.startTime,
                duration = result.duration,
                fragmentFlows = fragmentFlows ?: result.fragmentFlows,
                sourceNotifMessageId = if (sourceNotifMessageIdSet) sourceNotifMessageId else result.sourceNotifMessageId
        )
    }

    /**
     * A null wrapper is rejected, not written; callers needing JSON null use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: SessionActivityMessageWrapper?) {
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
        mutableMapOfStringMutableListOfSessionFragmentMessageWrapperAdapter.toJson(writer, value.fragmentFlows)
        // src_notif is written through the nullable adapter even when the id is null.
        writer.name("src_notif")
        nullableStringAdapter.toJson(writer, value.sourceNotifMessageId)
        writer.endObject()
    }
}
