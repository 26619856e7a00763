/*
 * Keeps an epoch-millisecond timestamp and lets Moshi store it as a bare number: TimeAdapter
 * writes timeInMillis out and turns a read Long back into a Time.
 */
package co.ronash.pushe.utils

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * A point in time, in milliseconds since the epoch.
 */
class Time(val timeInMillis: Long) {
    override fun toString() = "Time($timeInMillis)"

    companion object {
        @JvmStatic
        fun now() = Time(System.currentTimeMillis())
    }
}

/**
 * Writes a Time as its milliseconds.
 */
object TimeAdapter {
    @ToJson
    fun toJson(time: Time): Long = time.timeInMillis

    @FromJson
    fun fromJson(timeInMillis: Long): Time = Time(timeInMillis)
}
