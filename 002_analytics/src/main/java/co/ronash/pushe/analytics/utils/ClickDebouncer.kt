package co.ronash.pushe.analytics.utils

import javax.inject.Inject

class ClickDebouncer @Inject constructor() {

    /**
     * returns the last tracked click time if click is not over debounced time (one second)
     * returns current time otherwise
     */
    private var lastClickTime = 0L

    fun debounce(): Long {
        val currentTime = System.currentTimeMillis()
        // A click more than 1000 ms after the last kept one is kept. Otherwise the kept time is
        // returned, so clicks at 5000 and 5600 both return 5000.
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime
        }
        return lastClickTime
    }
}
