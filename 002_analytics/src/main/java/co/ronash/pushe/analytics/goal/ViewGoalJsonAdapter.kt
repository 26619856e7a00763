/*
 * Converts ViewGoal to and from a JSON object with five keys. Reading fills one nullable local per
 * key and skips unrecognised keys. It then builds the goal, throwing JsonDataException if type, id
 * or activity is missing or if any non-nullable key holds JSON null. fragment_info is the only key
 * that accepts an explicit null. It uses a separate flag to tell an explicit null apart from an
 * absent key, and an absent key falls back to the constructor default. Writing always emits all
 * five keys in the same order as the options list. The child adapters come from the Moshi given to
 * the constructor, so ViewGoalType, ViewGoalTargetValue and GoalMessageFragmentInfo must each be
 * resolvable there. The id and activity strings share one adapter.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ViewGoalJsonAdapter(moshi: Moshi) : JsonAdapter<ViewGoal>() {
    /**
     * The list position of each key is the index that the when branches in fromJson match on, so
     * the two must stay in the same order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("type", "target_values", "id", "activity", "fragment_info")

    private val viewGoalTypeAdapter: JsonAdapter<ViewGoalType> =
        moshi.adapter(ViewGoalType::class.java, emptySet(), "viewType")

    private val listOfViewGoalTargetValueAdapter: JsonAdapter<List<ViewGoalTargetValue>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ViewGoalTargetValue::class.java), emptySet(), "targetValues")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "viewID")

    private val nullableGoalMessageFragmentInfoAdapter: JsonAdapter<GoalMessageFragmentInfo?> =
        moshi.adapter(GoalMessageFragmentInfo::class.java, emptySet(), "goalMessageFragmentInfo")

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("ViewGoal").append(')')
    }

    override fun fromJson(reader: JsonReader): ViewGoal {
        var viewType: ViewGoalType? = null
        var targetValues: List<ViewGoalTargetValue>? = null
        var viewID: String? = null
        var activityClassName: String? = null
        var goalMessageFragmentInfo: GoalMessageFragmentInfo? = null
        // This flag is needed because an absent key and an explicit null both leave the local at
        // null.
        var goalMessageFragmentInfoSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> viewType =
                    viewGoalTypeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewType' was null at ${reader.path}")
                1 -> targetValues =
                    listOfViewGoalTargetValueAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'targetValues' was null at ${reader.path}")
                2 -> viewID =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'viewID' was null at ${reader.path}")
                3 -> activityClassName =
                    stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'activityClassName' was null at ${reader.path}")
                4 -> {
                    // No null check is done here, so {"fragment_info":null} is accepted and sets
                    // the flag.
                    goalMessageFragmentInfo = nullableGoalMessageFragmentInfoAdapter.fromJson(reader)
                    goalMessageFragmentInfoSet = true
                }
                -1 -> {
                    // Unknown names return -1, and their values are skipped whole, including
                    // nested objects.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The first build passes only the required fields, so the constructor supplies defaults
        // for the optional ones.
        return ViewGoal(
            viewType = viewType ?: throw JsonDataException("Required property 'viewType' missing at ${reader.path}"),
            viewID = viewID ?: throw JsonDataException("Required property 'viewID' missing at ${reader.path}"),
            activityClassName = activityClassName ?: throw JsonDataException("Required property 'activityClassName' missing at ${reader.path}")
        ).let {
            // The parsed fragment info wins whenever its key appeared, even if the value was null.
            // Otherwise the default (null) is kept. For example,
            // {"type":…,"id":"v","activity":"A"} gives an empty target list and null fragment
            // info.
            val goalMessageFragmentInfo = if (goalMessageFragmentInfoSet) goalMessageFragmentInfo else it.goalMessageFragmentInfo
            val targetValues = targetValues ?: it.targetValues
            // copy keeps the type, id and activity from the first build and replaces only the two
            // optional fields.
            it.copy(targetValues = targetValues, goalMessageFragmentInfo = goalMessageFragmentInfo)
        }
    }

    override fun toJson(writer: JsonWriter, value: ViewGoal?) {
        if (value == null) {
            // Like the other generated adapter, this writes only non-null values unless wrapped
            // with nullSafe.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        viewGoalTypeAdapter.toJson(writer, value.viewType)
        writer.name("target_values")
        listOfViewGoalTargetValueAdapter.toJson(writer, value.targetValues)
        writer.name("id")
        stringAdapter.toJson(writer, value.viewID)
        writer.name("activity")
        stringAdapter.toJson(writer, value.activityClassName)
        writer.name("fragment_info")
        nullableGoalMessageFragmentInfoAdapter.toJson(writer, value.goalMessageFragmentInfo)
        writer.endObject()
    }
}
