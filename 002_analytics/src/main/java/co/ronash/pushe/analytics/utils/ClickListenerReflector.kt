/*
 * Reads the click listener currently set on a View by reflecting on private framework fields. On
 * ICE_CREAM_SANDWICH and later, the listener sits in a ListenerInfo holder, so it is read in two
 * steps. On older levels it is a field of View itself. Caught reflection failures are logged and
 * yield null.
 */
@file:JvmName("ClickListenerReflector")

package co.ronash.pushe.analytics.utils

import android.os.Build
import android.view.View

import co.ronash.pushe.utils.log.Plog

import java.lang.reflect.Field

fun getClickListener(view: View): View.OnClickListener? {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH -> getListenerFromInfo(view)
        else -> getListenerFromField(view)
    }
}

private fun getListenerFromField(view: View): View.OnClickListener? {
    var listener: View.OnClickListener? = null

    try {
        val clazz = Class.forName("android.view.View")
        val field: Field = clazz.getDeclaredField("mOnClickListener")
        field.isAccessible = true
        // Returns null at once when no listener was set, before the cast.
        listener = (field[view] ?: return null) as View.OnClickListener
    } catch (e: NoSuchFieldException) {
        Plog.get("Reflection").error("No Such Field.")
    } catch (e: IllegalAccessException) {
        Plog.get("Reflection").error("Illegal Access.")
    } catch (e: ClassNotFoundException) {
        Plog.get("Reflection").error("Class Not Found.")
    }
    return listener
}


private fun getListenerFromInfo(view: View): View.OnClickListener? {
    var listener: View.OnClickListener? = null

    try {
        val mListenerInfoField: Field? = Class.forName("android.view.View").getDeclaredField("mListenerInfo")
        var mListenerInfo: Any? = null

        if (mListenerInfoField != null) {
            mListenerInfoField.isAccessible = true
            mListenerInfo = mListenerInfoField.get(view)
        }

        val mOnClickListenerField: Field? = Class.forName("android.view.View\$ListenerInfo").getDeclaredField("mOnClickListener")
        // Both the inner field and the holder must exist, so a view without ListenerInfo yields
        // null.
        if (mOnClickListenerField != null && mListenerInfo != null) {
            mOnClickListenerField.isAccessible = true
            listener = mOnClickListenerField[mListenerInfo] as View.OnClickListener?
        }
    } catch (e: NoSuchFieldException) {
        // Each caught reflection failure is only logged, and the caller gets null as if no
        // listener were set.
        Plog.get("Reflection").error("No Such Field.")
    } catch (e: IllegalAccessException) {
        Plog.get("Reflection").error("Illegal Access.")
    } catch (e: ClassNotFoundException) {
        Plog.get("Reflection").error("Class Not Found.")
    }

    return listener
}
