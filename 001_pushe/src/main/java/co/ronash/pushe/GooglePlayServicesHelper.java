package co.ronash.pushe;

import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesHelper {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * The installed Google Play services version name, or "none" when they are not installed.
     */
    public static String getGooglePlayServicesVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "none";
        }
    }
}
