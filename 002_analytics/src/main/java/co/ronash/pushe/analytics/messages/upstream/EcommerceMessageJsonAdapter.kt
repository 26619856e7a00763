/*
 * Moshi adapter for the upstream EcommerceMessage. name and price are required, while category and
 * quantity are optional and may be null. It also reads time, which is not a constructor parameter:
 * after the message is built, a parsed time replaces the one the message already holds, and an
 * absent time leaves that one in place. toJson writes name, price, category, quantity and the
 * message's current time, passing the optional fields through nullable adapters.
 */
package co.ronash.pushe.analytics.messages.upstream

import co.ronash.pushe.utils.Time
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class EcommerceMessageJsonAdapter(moshi: Moshi) : JsonAdapter<EcommerceMessage>() {
    /**
     * Index 4 is time. Unlike the others, it is set on the message after construction.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "price", "category",
            "quantity", "time")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "name")

    /**
     * javaPrimitiveType turns Double into the primitive double type, so Moshi returns its
     * primitive double adapter. Double always has a primitive form, so the !! cannot fail.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!,
            kotlin.collections.emptySet(), "price")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            kotlin.collections.emptySet(), "category")

    /**
     * javaObjectType gives the boxed Long type, so a JSON null for quantity is read as null.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            kotlin.collections.emptySet(), "quantity")

    private val timeAdapter: JsonAdapter<Time> = moshi.adapter(Time::class.java,
            kotlin.collections.emptySet(), "time")

    override fun toString(): String = "GeneratedJsonAdapter(EcommerceMessage)"

    override fun fromJson(reader: JsonReader): EcommerceMessage {
        var name: String? = null
        // Kept nullable so that a missing price can be told apart from a real value of 0.0.
        var price: Double? = null
        var category: String? = null
        var quantity: Long? = null
        var time: Time? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'name' was null at ${reader.path}")
                1 -> price = doubleAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'price' was null at ${reader.path}")
                // An explicit null and an absent key both leave category null. No error is raised
                // either way.
                2 -> category = nullableStringAdapter.fromJson(reader)
                3 -> quantity = nullableLongAdapter.fromJson(reader)
                4 -> time = timeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'time' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val result = EcommerceMessage(
                name = name ?: throw JsonDataException("Required property 'name' missing at ${reader.path}"),
                price = price ?: throw JsonDataException("Required property 'price' missing at ${reader.path}"),
                category = category,
                quantity = quantity
        )
        // When the JSON has no time key, time stays null and the message keeps the time it was
        // constructed with.
        result.time = time ?: result.time
        return result
    }

    override fun toJson(writer: JsonWriter, value: EcommerceMessage?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("price")
        doubleAdapter.toJson(writer, value.price)
        writer.name("category")
        nullableStringAdapter.toJson(writer, value.category)
        writer.name("quantity")
        nullableLongAdapter.toJson(writer, value.quantity)
        writer.name("time")
        timeAdapter.toJson(writer, value.time)
        writer.endObject()
    }
}
