/*
 * Stores preference values of T as JSON through the given Moshi adapter. A stored JSON null makes
 * deserialize throw.
 */
package co.ronash.pushe.analytics.utils

import com.f2prateek.rx.preferences2.Preference
import com.squareup.moshi.JsonAdapter

class MoshiPreferenceConverter<T : Any>(private val moshiAdapter: JsonAdapter<T>) : Preference.Converter<T> {
    override fun deserialize(serialized: String): T {
        return moshiAdapter.fromJson(serialized)!!
    }

    override fun serialize(value: T): String {
        return moshiAdapter.toJson(value)
    }
}
