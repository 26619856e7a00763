/*
 * Lets Moshi read and write a family of types through one base type by dispatching on a label
 * field. create turns every registered factory into an adapter at the moment Moshi asks for the
 * base type, so a subtype registered after that is not seen by adapters already made. Reading
 * buffers the whole JSON value to find the label and then hands that same value to the chosen
 * adapter. Writing finds the label from the value's runtime class.
 */
package co.ronash.pushe.utils.moshi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import java.lang.reflect.Type

/**
 * Reads and writes the subtypes of baseType: on reading, the value of labelKey picks the subtype
 * registered with that label. Each subtype's own adapter reads and writes labelKey itself.
 */
class RuntimeJsonAdapterFactory<T> private constructor(
        private val baseType: Class<T>,
        private val labelKey: String
) : JsonAdapter.Factory {
    private val adapterFactories = mutableMapOf<String, (Moshi) -> JsonAdapter<out T>>()
    private val labels = mutableMapOf<Class<*>, String>()

    fun registerSubtype(label: String, subtype: Class<out T>, adapterFactory: (Moshi) -> JsonAdapter<out T>) {
        adapterFactories[label] = adapterFactory
        labels[subtype] = label
    }

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Returning null lets Moshi try other factories, so an annotated use of the base type is
        // not served here.
        if (Types.getRawType(type) != baseType || annotations.isNotEmpty()) return null
        val adapters = adapterFactories.mapValues { (_, factory) -> factory(moshi) }

        return object : JsonAdapter<T>() {
            override fun fromJson(reader: JsonReader): T? {
                val value = reader.readJsonValue()
                // A non-object value, or a label that is missing or not a string, gives a null
                // label, which has no adapter and ends in the exception below.
                val label = (value as? Map<*, *>)?.get(labelKey) as? String
                val adapter = adapters[label] ?: throw JsonDataException(
                        "Unknown $labelKey '$label' for ${baseType.simpleName} at ${reader.path}")
                return adapter.fromJsonValue(value)
            }

            @Suppress("UNCHECKED_CAST")
            override fun toJson(writer: JsonWriter, value: T?) {
                // nullSafe below means value is never null here; lookup is by exact class, so a
                // subclass of a registered subtype is rejected.
                val label = labels[(value as Any).javaClass]
                        ?: throw IllegalArgumentException("Unregistered subtype ${value.javaClass}")
                (adapters.getValue(label) as JsonAdapter<T>).toJson(writer, value)
            }
        }.nullSafe()
    }

    companion object {
        @JvmStatic
        fun <T> of(baseType: Class<T>, labelKey: String) = RuntimeJsonAdapterFactory(baseType, labelKey)
    }
}
