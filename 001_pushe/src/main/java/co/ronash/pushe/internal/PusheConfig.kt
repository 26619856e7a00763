/*
 * Gives service modules typed access to settings by passing each call to KeyStore, so settings
 * share its file and its commit on every write.
 */
package co.ronash.pushe.internal

import android.content.Context

import co.ronash.pushe.db.KeyStore

/**
 * Persistent settings, kept in the core's KeyStore.
 */
class PusheConfig(context: Context) {
    private val keyStore = KeyStore.getInstance(context)

    fun getInt(key: String, defaultValue: Int): Int = keyStore.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = keyStore.putInt(key, value)

    /**
     * Like KeyStore.getLong, this throws ClassCastException if the key was written with putInt.
     */
    fun getLong(key: String, defaultValue: Long): Long = keyStore.getLong(key, defaultValue)
}
