/*
 * Converts SessionInfoMessage to and from JSON, including a "time" field that is not a constructor
 * parameter. fromJson collects each key into a local holder, skips unknown keys, requires "id" and
 * "session_flow", and keeps "av_code" even when it is an explicit null. It builds one instance to
 * check required fields and read defaults, builds the returned instance, then assigns time
 * afterwards. toJson writes all four keys in a fixed order and rejects a null value.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SessionInfoMessageJsonAdapter(moshi: Moshi) : JsonAdapter<SessionInfoMessage>() {

    /**
     * Index positions 0 to 3 here must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "session_flow", "av_code", "time")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "sessionId")
    private val listOfSessionActivityMessageWrapperAdapter: JsonAdapter<List<SessionActivityMessageWrapper>> = moshi.adapter(Types.newParameterizedType(List::class.java, SessionActivityMessageWrapper::class.java), kotlin.collections.emptySet(), "sessionFlow")
    /**
     * The boxed Long type is used so that a JSON null can be read as null, unlike the non-null
     * fields.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            kotlin.collections.emptySet(), "appVersionCode")
    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
            kotlin.collections.emptySet(), "time")

    override fun toString(): String = "GeneratedJsonAdapter(SessionInfoMessage)"

    override fun fromJson(reader: JsonReader): SessionInfoMessage {
        var sessionId: String? = null
        var sessionFlow: List<SessionActivityMessageWrapper>? = null
        var appVersionCode: Long? = null
        // This flag separates an "av_code" given as null from one that is missing; only when the
        // key is missing is the constructor default used.
        var appVersionCode_isSet = false
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> sessionId = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sessionId' was null at ${reader.path}")
                1 -> sessionFlow = listOfSessionActivityMessageWrapperAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'sessionFlow' was null at ${reader.path}")
                2 -> {
                    appVersionCode = nullableLongAdapter.fromJson(reader)
                    appVersionCode_isSet = true
                }
                // time is read like a required value, but a missing key is allowed and leaves the
                // value set at construction.
                3 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This instance throws for a missing id or session_flow, and otherwise supplies the
        // constructor's default for appVersionCode.
        val defaults = SessionInfoMessage(
                sessionId = sessionId ?: throw JsonDataException("Required property 'sessionId' missing at ${reader.path}"),
                sessionFlow = sessionFlow ?: throw JsonDataException("Required property 'sessionFlow' missing at ${reader.path}")
        )
        // For {"id":"s","session_flow":[],"av_code":null} the flag is true and null is kept;
        // without the "av_code" key, defaults.appVersionCode is taken instead.
        val result = SessionInfoMessage(
                sessionId = sessionId,
                sessionFlow = sessionFlow,
                appVersionCode = if (appVersionCode_isSet) appVersionCode else defaults.appVersionCode
        )
        // time is assigned after construction, so a missing "time" keeps whatever value the new
        // instance already holds.
        result.time = time ?: result.time
        return result
    }

    /**
     * A null value is not accepted; callers needing nulls must use nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: SessionInfoMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.sessionId)
        writer.name("session_flow")
        listOfSessionActivityMessageWrapperAdapter.toJson(writer, value.sessionFlow)
        writer.name("av_code")
        nullableLongAdapter.toJson(writer, value.appVersionCode)
        writer.name("time")
        // time is always written alongside the constructor fields, so a message read back keeps
        // its time.
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
