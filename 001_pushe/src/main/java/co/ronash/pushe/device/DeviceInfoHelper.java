/*
 * Reads device facts from the Configuration, the DisplayMetrics and Build: form factor, platform,
 * OS version, model, brand and screen size. Each call reads the current values, and nothing is
 * stored.
 */
package co.ronash.pushe.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

public class DeviceInfoHelper {
    private Context mContext;

    public DeviceInfoHelper(Context context) {
        mContext = context;
    }

    /**
     * A large or extra-large screen counts as a tablet.
     */
    public DeviceMedia getDeviceMedia() {
        // The mask keeps only the size bits of screenLayout. The size constants rise from small
        // through normal and large to xlarge, so >= LARGE covers both large and xlarge.
        int screenSize = mContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? DeviceMedia.TABLET : DeviceMedia.MOBILE;
    }

    public DevicePlatform getDevicePlatform() {
        return DevicePlatform.ANDROID;
    }

    public String getOSVersion() {
        // RELEASE is the user-facing version string, for example "13", not the API level.
        return Build.VERSION.RELEASE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Width and height in pixels.
     */
    public Point getScreenSize() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // These are the pixels for the current orientation, so width and height swap when the
        // device rotates.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
