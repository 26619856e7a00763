/*
 * Reads package data from the PackageManager: the installer of this app, and an ApplicationDetails
 * for each non-system package, for the application sync. Every call queries the PackageManager
 * again, and nothing is cached.
 */
package co.ronash.pushe.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceApplicationHelper {
    private Context mContext;

    public DeviceApplicationHelper(Context context) {
        mContext = context;
    }

    /**
     * The store that installed this app, or null when it was installed directly.
     */
    public String getInstallerPackageName() {
        return mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
    }

    /**
     * The applications the user installed; system applications are left out.
     */
    public List<ApplicationDetails> getInstalledApplications() {
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationDetails> applications = new ArrayList<>();
        // Flag 0 asks for no optional package data. versionName and the install and update times
        // are still filled in.
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            // An updated system app keeps FLAG_SYSTEM, so it is left out as well.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                continue;
            applications.add(new ApplicationDetails(info.packageName,
                    String.valueOf(pm.getApplicationLabel(info.applicationInfo)), info.versionName,
                    info.firstInstallTime, info.lastUpdateTime));
        }
        return applications;
    }
}
