/*
 * Converts GoalReachedMessage objects to and from JSON objects with snake_case keys, using Moshi.
 * Reading walks the object once. Each key is matched against a fixed option table, and its value
 * goes to a sub-adapter taken from the Moshi instance when this adapter is built. Writing emits
 * the same eight keys in the same order through the same sub-adapters. Seven properties are
 * required and must not be JSON null. The exception is time, which is optional and is applied
 * after the message is constructed.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.analytics.goal.GoalType
import co.ronash.pushe.analytics.goal.ViewGoal
import co.ronash.pushe.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class GoalReachedMessageJsonAdapter(moshi: Moshi) : JsonAdapter<GoalReachedMessage>() {
    /**
     * Each key's position in this table is the index selectName returns, so the numbered branches
     * in fromJson depend on this order. Inserting or reordering a key means renumbering those
     * branches.
     */
    private val options = JsonReader.Options.of(
        "session_id",
        "type",
        "name",
        "view_goals",
        "view_goals_with_error",
        "activity_funnel",
        "fragment_funnel",
        "time"
    )
    /**
     * Serves both session_id and name, so the "sessionId" label passed to Moshi does not limit
     * which field uses it.
     */
    private val stringAdapter = moshi.adapter<String>(
        String::class.java,
        emptySet(),
        "sessionId"
    )
    private val goalTypeAdapter = moshi.adapter<GoalType>(
        GoalType::class.java,
        emptySet(),
        "goalType"
    )

    private val mapOfStringNullableStringAdapter = moshi.adapter<Map<String, String?>>(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            String::class.java
        ),
        emptySet(),
        "viewGoals"
    )
    private val listOfViewGoalAdapter = moshi.adapter<List<ViewGoal>>(
        Types.newParameterizedType(
            List::class.java,
            ViewGoal::class.java
        ),
        emptySet(),
        "viewGoalsWithError"
    )

    /**
     * One adapter is reused for both activity_funnel and fragment_funnel, since both have the
     * List<String> shape.
     */
    private val listOfStringAdapter = moshi.adapter<List<String>>(
        Types.newParameterizedType(
            List::class.java,
            String::class.java
        ),
        emptySet(),
        "activityFunnel"
    )
    /**
     * The format of time comes from whatever adapter the Moshi instance supplies for Time.
     */
    private val timeAdapter = moshi.adapter<Time>(
        Time::class.java,
        emptySet(),
        "time"
    )

    override fun toString(): String = "GeneratedJsonAdapter(GoalReachedMessage)"

    /**
     * Every local starts as null, so after the loop a null means the key never appeared. A key
     * that appears twice is read twice, and the later value wins. A key present with an explicit
     * JSON null throws at once, before the rest of the object is read.
     */
    override fun fromJson(reader: JsonReader): GoalReachedMessage {
        var sessionId:String? = null
        var goalType:GoalType? = null
        var name:String? = null
        var viewGoals:Map<String, String?>? = null
        var viewGoalsWithError:List<ViewGoal>? = null
        var activityFunnel:List<String>? = null
        var fragmentFunnel:List<String>? = null

        var time:Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // An unknown key is skipped together with its whole value, nested objects
                    // included, so extra fields do not fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> sessionId = this.stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'sessionId' was null at " + reader.getPath())
                1 -> goalType = this.goalTypeAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'goalType' was null at " + reader.getPath())
                2 -> name = this.stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'name' was null at " + reader.getPath())
                3 -> viewGoals = this.mapOfStringNullableStringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'viewGoals' was null at " + reader.getPath())
                4 -> viewGoalsWithError = this.listOfViewGoalAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'viewGoalsWithError' was null at " + reader.getPath())


                5 -> activityFunnel = this.listOfStringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'activityFunnel' was null at " + reader.getPath())

                6 -> fragmentFunnel = this.listOfStringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'fragmentFunnel' was null at " + reader.getPath())
                7 -> time = this.timeAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'time' was null at " + reader.getPath())

            }
        }
        // endObject runs before the required-property checks, so a missing-property error reports
        // the reader's path after the object has been consumed.
        reader.endObject()
        // The checks run in argument order, and only the first missing property is reported. For
        // example, an object with session_id, type and name but no view_goals throws "Required
        // property 'viewGoals' missing".
        val _instance = GoalReachedMessage(
                sessionId = sessionId ?: throw JsonDataException("Required property 'sessionId' missing at " + reader.getPath()),
                goalType = goalType ?: throw JsonDataException("Required property 'goalType' missing at " + reader.getPath()),
                name = name ?: throw JsonDataException("Required property 'name' missing at " + reader.getPath()),
                viewGoals = viewGoals ?: throw JsonDataException("Required property 'viewGoals' missing at " + reader.getPath()),

                viewGoalsWithError = viewGoalsWithError ?: throw JsonDataException("Required property 'viewGoalsWithError' missing at " + reader.getPath()),

                activityFunnel = activityFunnel ?: throw JsonDataException("Required property 'activityFunnel' missing at " + reader.getPath()),
                fragmentFunnel = fragmentFunnel ?: throw JsonDataException("Required property 'fragmentFunnel' missing at " + reader.getPath())
        )
        // time is not a constructor argument. It is assigned on the built instance only when the
        // JSON supplied it; otherwise the instance keeps the value the class initialised it with.
        return _instance.apply {
            this.time = time ?: this.time
        }
    }

    /**
     * A null message is rejected rather than written as JSON null. A caller that needs null output
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: GoalReachedMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All eight keys are written every time, in the same order as the options table, so output
        // read back through fromJson supplies every required property.
        writer.beginObject()
        writer.name("session_id")
        this@GoalReachedMessageJsonAdapter.stringAdapter.toJson(writer, value.sessionId)
        writer.name("type")
        this@GoalReachedMessageJsonAdapter.goalTypeAdapter.toJson(writer, value.goalType)
        writer.name("name")
        this@GoalReachedMessageJsonAdapter.stringAdapter.toJson(writer, value.name)
        writer.name("view_goals")
        this@GoalReachedMessageJsonAdapter.mapOfStringNullableStringAdapter.toJson(writer, value.viewGoals)
        writer.name("view_goals_with_error")
        this@GoalReachedMessageJsonAdapter.listOfViewGoalAdapter.toJson(writer, value.viewGoalsWithError)
        writer.name("activity_funnel")
        this@GoalReachedMessageJsonAdapter.listOfStringAdapter.toJson(writer, value.activityFunnel)
        writer.name("fragment_funnel")
        this@GoalReachedMessageJsonAdapter.listOfStringAdapter.toJson(writer, value.fragmentFunnel)
        writer.name("time")
        this@GoalReachedMessageJsonAdapter.timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }

}
