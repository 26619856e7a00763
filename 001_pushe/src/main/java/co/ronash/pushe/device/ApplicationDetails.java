/*
 * Holds one application's details and converts them to and from a Pack whose fields are all
 * strings, so they can travel inside upstream messages. toPack and fromPack use the same five
 * keys, so a Pack made by toPack rebuilds the same times.
 */
package co.ronash.pushe.device;

import co.ronash.pushe.util.Pack;
import co.ronash.pushe.util.Packable;

/**
 * An installed application: package, label, version name and install and update times in ms.
 */
public class ApplicationDetails implements Packable {
    private String mPackageName;
    private String mName;
    private String mVersion;
    private long mInstallTime;
    private long mUpdateTime;

    public ApplicationDetails(String packageName, String name, String version, long installTime, long updateTime) {
        mPackageName = packageName;
        mName = name;
        mVersion = version;
        mInstallTime = installTime;
        mUpdateTime = updateTime;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * The times are written as decimal strings, like the dates of SyncApplicationsUpstreamMessage.
     */
    @Override
    public Pack toPack() {
        Pack pack = new Pack();
        pack.putString("package_name", mPackageName);
        pack.putString("name", mName);
        pack.putString("version", mVersion);
        // For example, 1500000000000L is written as "1500000000000", and parseTime turns it back
        // into exactly the same long.
        pack.putString("install_time", String.valueOf(mInstallTime));
        pack.putString("update_time", String.valueOf(mUpdateTime));
        return pack;
    }

    /**
     * A missing or unparsable time reads as 0.
     */
    public static ApplicationDetails fromPack(Pack pack) {
        return new ApplicationDetails(pack.getString("package_name", null), pack.getString("name", null),
                pack.getString("version", null), parseTime(pack.getString("install_time", null)),
                parseTime(pack.getString("update_time", null)));
    }

    private static long parseTime(String time) {
        try {
            // Long.parseLong(null) also throws NumberFormatException, which is how a missing key
            // reaches the 0 result.
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
