/*
 * Logs through the core Logger with a tag prefix and optional key/value data. Plog.get joins the
 * tags, so get("A", "B") gives the prefix "[A, B] ". Each TaggedLogger call runs the block on a
 * fresh LogDataBuilder, whose flat list holds keys and values in turn until build hands it to
 * LogData.
 */
package co.ronash.pushe.utils.log

import co.ronash.pushe.log.LogData
import co.ronash.pushe.log.Logger

/**
 * Tagged logging on top of the core's Logger. The optional block adds key/value data, written
 * either as to("key", value) or as "key" to value.
 */
object Plog {
    @JvmStatic
    fun get(vararg tags: String) = TaggedLogger(tags.joinToString(", ", "[", "] "))
}

class TaggedLogger internal constructor(private val prefix: String) {
    fun info(message: String, data: LogDataBuilder.() -> Unit = {}) =
            Logger.info(prefix + message, LogDataBuilder().apply(data).build())

    fun warn(message: String, data: LogDataBuilder.() -> Unit = {}) =
            Logger.warning(prefix + message, LogDataBuilder().apply(data).build())

    fun error(message: String, data: LogDataBuilder.() -> Unit = {}) =
            Logger.error(prefix + message, LogDataBuilder().apply(data).build())
}

class LogDataBuilder internal constructor() {
    private val keyValues = mutableListOf<String>()

    fun to(key: String, value: Any?) {
        keyValues.add(key)
        // A null value is stored as the text "null".
        keyValues.add(value.toString())
    }

    @JvmName("toInfix")
    infix fun String.to(value: Any?) = to(this, value)

    internal fun build() = LogData(*keyValues.toTypedArray())
}
