/*
 * Adapts a Kotlin lambda to View.OnClickListener and ignores the clicked view.
 */
package co.ronash.pushe.analytics.utils

import android.view.View

class ViewClickListener(private val buttonOnClick: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        buttonOnClick()
    }
}
