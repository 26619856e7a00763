/*
 * Builds RxSharedPreferences entries that convert values to and from JSON with a Moshi adapter for
 * the given type. The default is returned while the key has no stored value.
 */
package co.ronash.pushe.utils

import co.ronash.pushe.internal.PusheMoshi

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences

import java.lang.reflect.Type

/**
 * Makes persisted values of any type Moshi can write, stored as JSON in the core's preferences.
 */
class StorageFactory(
        private val rxSharedPreferences: RxSharedPreferences,
        private val moshi: PusheMoshi
) {
    fun <T : Any> createStoredData(key: String, type: Type, defaultValue: T): Preference<T> {
        return rxSharedPreferences.getObject(key, defaultValue, object : Preference.Converter<T> {
            // The adapter is looked up on every read and write rather than kept.
            override fun deserialize(serialized: String): T = moshi.adapter<T>(type).fromJson(serialized)!!

            override fun serialize(value: T): String = moshi.adapter<T>(type).toJson(value)
        })
    }
}
