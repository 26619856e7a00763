/*
 * Guards code that must run on the main thread; check throws IllegalStateException, naming the
 * current thread, when it runs anywhere else.
 */
package co.ronash.pushe.utils

import android.os.Looper

/**
 * Throws unless called on the thread the app's lifecycle and views run on (the main thread).
 */
fun assertCpuThread() {
    check(Looper.myLooper() == Looper.getMainLooper()) {
        "Expected to run on the main thread, ran on ${Thread.currentThread().name}"
    }
}
