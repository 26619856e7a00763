/*
 * Moshi adapter for NewGoalMessage, whose JSON holds three goal lists under the keys activity,
 * fragment and button. Each list is decoded by the adapter Moshi returns for a List of that goal
 * class, so element parsing depends on whatever adapters the Moshi instance has for the goal
 * types. All three keys are required and must be non-null, while an empty array is accepted.
 * Unknown keys are skipped, and toJson writes the same three keys in the same order.
 */
package co.ronash.pushe.analytics.messages.downstream

import co.ronash.pushe.analytics.goal.ActivityReachGoal
import co.ronash.pushe.analytics.goal.ButtonClickGoal
import co.ronash.pushe.analytics.goal.FragmentReachGoal
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class NewGoalMessageJsonAdapter(moshi: Moshi) : JsonAdapter<NewGoalMessage>() {
    /**
     * Indexes 0, 1 and 2 map to the activity, fragment and button lists in the when below. Order
     * matters.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("activity", "fragment", "button")

    /**
     * Types.newParameterizedType builds the List<ActivityReachGoal> type at runtime, since
     * generics are erased, so that Moshi returns an adapter that knows the element class.
     */
    private val listOfActivityReachGoalAdapter: JsonAdapter<List<ActivityReachGoal>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ActivityReachGoal::class.java),
            kotlin.collections.emptySet(), "activityReachGoals")

    private val listOfFragmentReachGoalAdapter: JsonAdapter<List<FragmentReachGoal>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, FragmentReachGoal::class.java),
            kotlin.collections.emptySet(), "fragmentReachGoals")

    private val listOfButtonClickGoalAdapter: JsonAdapter<List<ButtonClickGoal>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ButtonClickGoal::class.java),
            kotlin.collections.emptySet(), "buttonClickGoals")

    override fun toString(): String = "GeneratedJsonAdapter(NewGoalMessage)"

    override fun fromJson(reader: JsonReader): NewGoalMessage {
        var activityReachGoals: List<ActivityReachGoal>? = null
        var fragmentReachGoals: List<FragmentReachGoal>? = null
        var buttonClickGoals: List<ButtonClickGoal>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null and a missing key fail at different points. {"activity":null} throws the
                // non-null error at once, while leaving out "activity" throws the
                // required-property error only after the whole object is read.
                0 -> activityReachGoals = listOfActivityReachGoalAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'activityReachGoals' was null at ${reader.path}")
                1 -> fragmentReachGoals = listOfFragmentReachGoalAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'fragmentReachGoals' was null at ${reader.path}")
                2 -> buttonClickGoals = listOfButtonClickGoalAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'buttonClickGoals' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"activity":[],"fragment":[],"button":[]} gives a message with three empty
        // lists, not an error.
        return NewGoalMessage(
                activityReachGoals = activityReachGoals ?: throw JsonDataException("Required property 'activityReachGoals' missing at ${reader.path}"),
                fragmentReachGoals = fragmentReachGoals ?: throw JsonDataException("Required property 'fragmentReachGoals' missing at ${reader.path}"),
                buttonClickGoals = buttonClickGoals ?: throw JsonDataException("Required property 'buttonClickGoals' missing at ${reader.path}")
        )
    }

    /**
     * Null is rejected here instead of being written as JSON null. Callers that need null have to
     * use nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: NewGoalMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("activity")
        listOfActivityReachGoalAdapter.toJson(writer, value.activityReachGoals)
        writer.name("fragment")
        listOfFragmentReachGoalAdapter.toJson(writer, value.fragmentReachGoals)
        writer.name("button")
        listOfButtonClickGoalAdapter.toJson(writer, value.buttonClickGoals)
        writer.endObject()
    }
}
