/*
 * Converts GoalMessageFragmentInfo to and from a JSON object with three keys. Reading stores each
 * recognised key in a nullable local and skips unknown keys. Once the object closes, it builds the
 * instance and throws JsonDataException if a required string is missing or any present value is an
 * explicit JSON null. Writing always emits all three keys in a fixed order. The child adapters are
 * looked up once, from the Moshi passed to the constructor, and both string fields share one of
 * them.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GoalMessageFragmentInfoJsonAdapter(moshi: Moshi) : JsonAdapter<GoalMessageFragmentInfo>() {
    /**
     * selectName returns a key's index in this list: 0 for actual_name, 1 for the map, 2 for id.
     * The when branches in fromJson use these numbers, so reordering the list requires changing
     * them too.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("actual_name", "obfuscated_names", "id")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "actualName")

    private val mapOfLongStringAdapter: JsonAdapter<Map<Long, String>> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, Long::class.javaObjectType, String::class.java), emptySet(), "obfuscatedNames")

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("GoalMessageFragmentInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): GoalMessageFragmentInfo {
        var actualName: String? = null
        var obfuscatedNames: Map<Long, String>? = null
        var fragmentId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null throws here instead of falling back to a default, even for the
                // map, which has a constructor default.
                0 -> actualName =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'actualName' was null at ${reader.path}")
                1 -> obfuscatedNames =
                    mapOfLongStringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'obfuscatedNames' was null at ${reader.path}")
                2 -> fragmentId =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'fragmentId' was null at ${reader.path}")
                -1 -> {
                    // A result of -1 means the name is not among the options, so the name and its
                    // whole value are skipped and extra fields are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The first construction gives only the required fields, so the constructor fills in the
        // default map. The second keeps that default unless a map was read. For example,
        // {"actual_name":"A","id":"1"} yields an empty map.
        return GoalMessageFragmentInfo(
            actualName = actualName ?: throw JsonDataException("Required property 'actualName' missing at ${reader.path}"),
            fragmentId = fragmentId ?: throw JsonDataException("Required property 'fragmentId' missing at ${reader.path}")
        ).let {
            val obfuscatedNames = obfuscatedNames ?: it.obfuscatedNames
            GoalMessageFragmentInfo(actualName = it.actualName, obfuscatedNames = obfuscatedNames, fragmentId = it.fragmentId)
        }
    }

    override fun toJson(writer: JsonWriter, value: GoalMessageFragmentInfo?) {
        if (value == null) {
            // This adapter only writes non-null values; nullable slots need the nullSafe wrapper.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("actual_name")
        stringAdapter.toJson(writer, value.actualName)
        writer.name("obfuscated_names")
        mapOfLongStringAdapter.toJson(writer, value.obfuscatedNames)
        writer.name("id")
        stringAdapter.toJson(writer, value.fragmentId)
        writer.endObject()
    }
}
