/*
 * Converts ButtonClickGoal objects to and from JSON objects keyed goal_type, name, activity,
 * fragment_info, id and view_goals, handing each value to an adapter fetched from the Moshi
 * instance at construction. fromJson accepts the keys in any order, skips unknown ones and
 * collects values in locals, then builds the goal. It fails when a required string is missing and
 * falls back to the constructor's defaults for the optional fields. toJson writes all six keys in
 * one fixed order.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ButtonClickGoalJsonAdapter(moshi: Moshi) : JsonAdapter<ButtonClickGoal>() {

    /**
     * The position of each name here is the index selectName returns in fromJson, so reordering
     * this list means renumbering the when branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "goal_type",
        "name",
        "activity",
        "fragment_info",
        "id",
        "view_goals"
    )

    private val goalTypeAdapter: JsonAdapter<GoalType> = moshi.adapter(
        GoalType::class.java,
        emptySet<Annotation>(),
        "goalType"
    )

    /**
     * A single String adapter serves the name, activity and id values.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet<Annotation>(),
        "name"
    )

    /**
     * Typed as nullable so that an explicit JSON null under fragment_info is accepted rather than
     * rejected.
     */
    private val nullableGoalMessageFragmentInfoAdapter: JsonAdapter<GoalMessageFragmentInfo?> =
        moshi.adapter(
            GoalMessageFragmentInfo::class.java,
            emptySet<Annotation>(),
            "goalMessageFragmentInfo"
        )

    private val setOfViewGoalAdapter: JsonAdapter<Set<ViewGoal>> = moshi.adapter(
        Types.newParameterizedType(
            Set::class.java,
            ViewGoal::class.java
        ),
        emptySet<Annotation>(),
        "viewGoals"
    )

    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("ButtonClickGoal").append(')')
    }

    override fun fromJson(reader: JsonReader): ButtonClickGoal {
        var goalType: GoalType? = null
        var name: String? = null
        var activityClassName: String? = null
        var goalMessageFragmentInfo: GoalMessageFragmentInfo? = null
        // A null value for fragment_info is legal, so a separate flag is needed to tell a present
        // null from an absent key. {"fragment_info": null} sets the flag and yields a null field,
        // while omitting the key keeps the constructor default.
        var goalMessageFragmentInfoSet = 0
        var buttonID: String? = null
        var viewGoals: Set<ViewGoal>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null in a non-null field fails here at once with the reader
                    // path, while a missing key is only detected after the loop.
                    goalType = goalTypeAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'goalType' was null at ${reader.path}")
                }
                1 -> {
                    name = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                }
                2 -> {
                    activityClassName = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'activityClassName' was null at ${reader.path}")
                }
                3 -> {
                    goalMessageFragmentInfo = nullableGoalMessageFragmentInfoAdapter.fromJson(reader)
                    goalMessageFragmentInfoSet = 1
                }
                4 -> {
                    buttonID = stringAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'buttonID' was null at ${reader.path}")
                }
                5 -> {
                    viewGoals = setOfViewGoalAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'viewGoals' was null at ${reader.path}")
                }
            }
        }
        reader.endObject()

        // Only the three required values go to the constructor, and each one throws if its key
        // never appeared. The copy then overrides goalType, fragment info and viewGoals only where
        // the JSON supplied them, so absent keys keep the defaults of the freshly built goal.
        return ButtonClickGoal(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                activityClassName = activityClassName
                        ?: throw JsonDataException("Required property 'activityClassName' missing at ${reader.path}"),
                buttonID = buttonID ?: throw JsonDataException("Required property 'buttonID' missing at ${reader.path}")
        ).let { singletonGoal ->
            singletonGoal.copy(
                    goalType = (goalType ?: singletonGoal.goalType),
                    goalMessageFragmentInfo = if (goalMessageFragmentInfoSet == 1)
                        goalMessageFragmentInfo else singletonGoal.goalMessageFragmentInfo,
                    viewGoals = (viewGoals ?: singletonGoal.viewGoals)
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ButtonClickGoal?) {
        writer.apply {
            if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
            beginObject()
            // Key order here is fixed no matter what order fromJson read them in.
            name("goal_type")
            goalTypeAdapter.toJson(writer, value.goalType)
            name("name")
            stringAdapter.toJson(writer, value.name)
            name("activity")
            stringAdapter.toJson(writer, value.activityClassName)
            name("fragment_info")
            nullableGoalMessageFragmentInfoAdapter.toJson(writer, value.goalMessageFragmentInfo)
            name("id")
            stringAdapter.toJson(writer, value.buttonID)
            name("view_goals")
            setOfViewGoalAdapter.toJson(writer, value.viewGoals)
            endObject()
        }
    }
}
