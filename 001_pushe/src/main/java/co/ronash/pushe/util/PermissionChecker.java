/*
 * Answers whether a permission is granted by comparing the Context check result with
 * PERMISSION_GRANTED; any other result counts as denied.
 */
package co.ronash.pushe.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    /**
     * True when this app (or the process calling into it) holds the permission.
     */
    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
