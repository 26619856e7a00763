/*
 * Reads the app's own package info to report its version code, with the Context supplied by
 * injection.
 */
package co.ronash.pushe.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import javax.inject.Inject

class ApplicationInfoHelper @Inject constructor(private val context: Context) {
    /**
     * The app's version code, or null if the package can't be read.
     */
    fun getApplicationVersionCode(): Long? {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            // longVersionCode exists from API 28 and holds the full 64-bit code, while older
            // releases only have the int versionCode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
