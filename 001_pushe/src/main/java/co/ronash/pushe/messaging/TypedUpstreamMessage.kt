/*
 * Base class for typed upstream messages; PostOffice calls toJson and sends the result under the
 * message's type code.
 */
package co.ronash.pushe.messaging

import co.ronash.pushe.utils.Time

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * An upstream message with its own type code, serialized by the adapter its factory builds.
 * time is when the message was built.
 */
abstract class TypedUpstreamMessage<T>(
        val messageType: Int,
        private val adapterFactory: (Moshi) -> JsonAdapter<T>
) {
    var time: Time = Time.now()

    /**
     * The cast is unchecked, so T must be the subclass's own type.
     */
    @Suppress("UNCHECKED_CAST")
    fun toJson(moshi: Moshi): String = adapterFactory(moshi).toJson(this as T)
}
