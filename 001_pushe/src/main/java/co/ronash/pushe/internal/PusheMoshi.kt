/*
 * Holds the shared Moshi, which modules can extend at run time.
 */
package co.ronash.pushe.internal

import co.ronash.pushe.utils.TimeAdapter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

import java.lang.reflect.Type

/**
 * The core's Moshi, with the Time adapter. A service module adds its own adapter factories with
 * enhance when it starts, before it asks for adapters.
 */
class PusheMoshi {
    @Volatile
    var moshi: Moshi = Moshi.Builder().add(TimeAdapter).build()
        private set

    @Synchronized
    fun enhance(factory: JsonAdapter.Factory) {
        // Moshi is immutable, so a new one is built from the current adapters plus the factory.
        // Readers of the volatile field see either the old or the new version in full.
        moshi = moshi.newBuilder().add(factory).build()
    }

    /**
     * The call uses whichever Moshi is current; an adapter fetched before an enhance does not gain
     * the added factory.
     */
    fun <T> adapter(type: Type): JsonAdapter<T> = moshi.adapter(type)
}
