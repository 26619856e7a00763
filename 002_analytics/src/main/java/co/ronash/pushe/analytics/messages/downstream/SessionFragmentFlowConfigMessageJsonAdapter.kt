/*
 * Converts a SessionFragmentFlowConfigMessage to and from a JSON object with the keys
 * "is_enabled", "depth_limit" and "exception_list", each handled by its own adapter built from the
 * given Moshi. fromJson matches keys by index through options, collects each value into a nullable
 * local and skips unknown keys. It applies the required and default rules only when it builds the
 * object. toJson always writes all three keys in this same order.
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
class SessionFragmentFlowConfigMessageJsonAdapter(moshi : Moshi)
    : JsonAdapter<SessionFragmentFlowConfigMessage>() {
    /**
     * The position of each name here is the index that selectName returns, so the when branches 0,
     * 1 and 2 depend on this order.
     */
    private val options : JsonReader.Options = JsonReader.Options.of("is_enabled", "depth_limit", "exception_list")
    private val booleanAdapter : JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, kotlin.collections.emptySet(), "isEnabled")
    /**
     * This adapter uses the boxed Integer class, so a JSON null can be read into and written from
     * the nullable depthLimit.
     */
    private val nullableIntAdapter : JsonAdapter<Int?> = moshi.adapter<Int?>(Int::class.javaObjectType, kotlin.collections.emptySet(), "depthLimit")
    private val listOfFragmentFlowInfoAdapter : JsonAdapter<List<FragmentFlowInfo>> = moshi.adapter<List<FragmentFlowInfo>>(Types.newParameterizedType(List::class.java, FragmentFlowInfo::class.java), kotlin.collections.emptySet(), "exceptionList")

    override fun toString(): String = "GeneratedJsonAdapter(SessionFragmentFlowConfigMessage)"
    override fun fromJson(reader : JsonReader): SessionFragmentFlowConfigMessage {
        var isEnabled : Boolean? = null
        var depthLimit : Int? = null
        var exceptionList : List<FragmentFlowInfo>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> isEnabled = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'isEnabled' was null at " + reader.path)
                // Unlike the other keys, an explicit null is accepted here and leaves depthLimit
                // null, the same result as when the key is absent.
                1 -> depthLimit = nullableIntAdapter.fromJson(reader)
                2 -> exceptionList = listOfFragmentFlowInfoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'exceptionList' was null at " + reader.path)
                -1 -> { // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SessionFragmentFlowConfigMessage(
            isEnabled = isEnabled ?: throw JsonDataException("Required property 'isEnabled' missing at " + reader.path),
            depthLimit = depthLimit,
            exceptionList = exceptionList ?: emptyList()
        )
    }

    override fun toJson(writer : JsonWriter, value : SessionFragmentFlowConfigMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_enabled")
        booleanAdapter.toJson(writer, value.isEnabled)
        writer.name("depth_limit")
        nullableIntAdapter.toJson(writer, value.depthLimit)
        writer.name("exception_list")
        listOfFragmentFlowInfoAdapter.toJson(writer, value.exceptionList)
        writer.endObject()
    }
}
