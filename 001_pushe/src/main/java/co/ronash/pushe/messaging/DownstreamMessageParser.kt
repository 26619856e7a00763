package co.ronash.pushe.messaging

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/**
 * Reads one downstream message type (by its type code) with the adapter its factory builds.
 */
open class DownstreamMessageParser<T>(
        val messageType: Int,
        private val adapterFactory: (Moshi) -> JsonAdapter<T>
) {
    /** value is the message as a JSON value (maps, lists, strings, numbers, booleans). */
    fun parse(moshi: Moshi, value: Any?): T? = adapterFactory(moshi).fromJsonValue(value)
}
