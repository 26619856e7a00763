/*
 * Converts FragmentReachGoal to and from a JSON object with the keys goal_type, name, activity,
 * fragment_info, funnel and view_goals, passing each value to an adapter taken from the given
 * Moshi. Reading accepts the keys in any order and skips unknown ones. name, activity and
 * fragment_info are required, while goal_type, funnel and view_goals fall back to FRAGMENT_REACH,
 * an empty list and an empty set when absent. Writing always emits all six keys in that fixed
 * order.
 */
package co.ronash.pushe.analytics.goal

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class FragmentReachGoalJsonAdapter(moshi: Moshi) : JsonAdapter<FragmentReachGoal>() {
  /**
   * Each key's position here is the number selectName returns for it, so this order must match the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("goal_type", "name", "activity",
      "fragment_info", "funnel", "view_goals")

  private val goalTypeAdapter: JsonAdapter<GoalType> = moshi.adapter(GoalType::class.java,
      emptySet(), "goalType")

  /**
   * The last argument only names the property in Moshi's error messages; this one adapter serves
   * both name and activity.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val goalMessageFragmentInfoAdapter: JsonAdapter<GoalMessageFragmentInfo> =
      moshi.adapter(GoalMessageFragmentInfo::class.java, emptySet(), "goalMessageFragmentInfo")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "fragmentFunnel")

  private val setOfViewGoalAdapter: JsonAdapter<Set<ViewGoal>> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, ViewGoal::class.java), emptySet(),
      "viewGoals")

  override fun toString(): String = "GeneratedJsonAdapter(FragmentReachGoal)"

  override fun fromJson(reader: JsonReader): FragmentReachGoal {
    var goalType: GoalType? = null
    var name: String? = null
    var activityClassName: String? = null
    var goalMessageFragmentInfo: GoalMessageFragmentInfo? = null
    var fragmentFunnel: List<String>? = null
    var viewGoals: Set<ViewGoal>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A key that is present with JSON null is an error, even for goal_type, funnel and
        // view_goals, which only take defaults when the key is missing.
        0 -> goalType = goalTypeAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'goalType' was null at ${reader.path}")
        1 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'name' was null at ${reader.path}")
        2 -> activityClassName = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'activityClassName' was null at ${reader.path}")
        3 -> goalMessageFragmentInfo = goalMessageFragmentInfoAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'goalMessageFragmentInfo' was null at ${reader.path}")
        4 -> fragmentFunnel = listOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'fragmentFunnel' was null at ${reader.path}")
        5 -> viewGoals = setOfViewGoalAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'viewGoals' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes the unmatched name so the reader stands at its value, which
          // skipValue then consumes whole, nested objects included.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key repeated in the input is read each time and the last value wins; required keys that
    // never appeared are reported here with the path after the object.
    return FragmentReachGoal(
        goalType = goalType ?: GoalType.FRAGMENT_REACH,
        name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
        activityClassName = activityClassName ?: throw JsonDataException("Required property 'activityClassName' missing at ${reader.path}"),
        goalMessageFragmentInfo = goalMessageFragmentInfo ?: throw JsonDataException("Required property 'goalMessageFragmentInfo' missing at ${reader.path}"),
        fragmentFunnel = fragmentFunnel ?: ArrayList(),
        viewGoals = viewGoals ?: emptySet()
    )
  }

  override fun toJson(writer: JsonWriter, value: FragmentReachGoal?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("goal_type")
    goalTypeAdapter.toJson(writer, value.goalType)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("activity")
    stringAdapter.toJson(writer, value.activityClassName)
    writer.name("fragment_info")
    goalMessageFragmentInfoAdapter.toJson(writer, value.goalMessageFragmentInfo)
    writer.name("funnel")
    listOfStringAdapter.toJson(writer, value.fragmentFunnel)
    // The set is written as a JSON array in its iteration order.
    writer.name("view_goals")
    setOfViewGoalAdapter.toJson(writer, value.viewGoals)
    writer.endObject()
  }
}
