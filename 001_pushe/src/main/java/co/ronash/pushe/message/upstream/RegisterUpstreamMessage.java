/*
 * Registration message that carries device, network, app and library details upstream. The Factory
 * either gathers these live from the device helpers, NetworkHelper, SenderInfo and the package
 * manager, or rebuilds them from a stored Pack. toPack writes each value as a string under a fixed
 * key, so the key names in toPack and buildMessage must match. The Context-only
 * buildUpstreamMessage makes the three helpers itself and passes them to the overload that accepts
 * them.
 */
package co.ronash.pushe.message.upstream;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;

import co.ronash.pushe.GooglePlayServicesHelper;
import co.ronash.pushe.SenderInfo;
import co.ronash.pushe.device.DeviceApplicationHelper;
import co.ronash.pushe.device.DeviceIDHelper;
import co.ronash.pushe.device.DeviceInfoHelper;
import co.ronash.pushe.device.DeviceMedia;
import co.ronash.pushe.device.DevicePlatform;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.util.NetworkHelper;
import co.ronash.pushe.util.Pack;

import java.util.Locale;

public class RegisterUpstreamMessage extends UpstreamMessage {

    private String mDeviceId;
    private String mAndroidId;
    private DeviceMedia mDeviceMedia;
    private DevicePlatform mDevicePlatform;
    private String mOSVersion;

    private String mDeviceBrand;
    private String mDeviceModel;
    private String mScreenSize;
    private String mOperator;
    private String mInstallerPackageName;
    private String mGcmToken;
    private String mAppVersion;
    /**
     * The numeric codes are kept as ints, written as decimal strings, and left at 0 when a parse
     * or the package lookup fails.
     */
    private int mAppVersionCode;
    private String mPusheVersion;
    private int mPusheVersionCode;
    private String mGooglePlayServicesVersion;

    @Override
    public Pack toPack() {
        Pack pack = super.toPack();
        pack.putString("device_id", mDeviceId);
        pack.putString("android_id", mAndroidId);
        pack.putString("media", mDeviceMedia.getCode());
        pack.putString("os_type", mDevicePlatform.getCode());
        pack.putString("os_version", mOSVersion);
        pack.putString("brand", mDeviceBrand);
        pack.putString("model", mDeviceModel);
        pack.putString("screen_size", mScreenSize);
        // A null operator is left out, but a null installer is written as direct, so after a store
        // round trip that field reads direct rather than null.
        if (mOperator != null)
            pack.putString("operator", mOperator);
        if (mInstallerPackageName != null)
            pack.putString("installer", mInstallerPackageName);
        else
            pack.putString("installer", "direct");
        pack.putString("token", mGcmToken);
        pack.putString("app_version", mAppVersion);
        pack.putString("app_version_code", String.valueOf(mAppVersionCode));
        pack.putString("pushe_version", mPusheVersion);
        pack.putString("pushe_version_code", String.valueOf(mPusheVersionCode));
        pack.putString("google_play_services_version", mGooglePlayServicesVersion);
        return pack;
    }

    @Override
    public Type getMessageType() {
        return Type.REGISTER;
    }

    public static class Factory extends UpstreamMessageFactory {

        @Override
        public UpstreamMessage buildMessage(Pack data) {
            RegisterUpstreamMessage message = new RegisterUpstreamMessage();
            populateMessage(message, data);

            // Each field is read back under the same key toPack wrote it with.
            message.mDeviceId = data.getString("device_id");
            message.mAndroidId = data.getString("android_id");
            message.mDeviceModel = data.getString("model");
            // Platform and media are rebuilt from the codes that getCode produced in toPack.
            message.mDevicePlatform = DevicePlatform.fromCode(data.getString("os_type"));
            message.mDeviceMedia = DeviceMedia.fromCode(data.getString("media"));
            message.mDeviceBrand = data.getString("brand");
            message.mOSVersion = data.getString("os_version");
            message.mScreenSize = data.getString("screen_size");
            message.mOperator = data.getString("operator");
            message.mInstallerPackageName = data.getString("installer");
            message.mGcmToken = data.getString("token");
            message.mGooglePlayServicesVersion = data.getString("google_play_services_version");
            message.mAppVersion = data.getString("app_version");
            // A value that parseInt rejects is logged and the code stays 0, the int default, so
            // one bad value doesn't stop the rebuild.
            try {
                message.mAppVersionCode = Integer.parseInt(data.getString("app_version_code"));
            } catch (NumberFormatException e) {
                Logger.warning("Invalid value for app version code: %s", data.getString("app_version_code"));
            }
            message.mPusheVersion = data.getString("pushe_version");
            try {
                message.mPusheVersionCode = Integer.parseInt(data.getString("pushe_version_code"));
            } catch (NumberFormatException e) {
                Logger.warning("Invalid value for pushe version code: %s", data.getString("pushe_version_code"));
            }

            return message;
        }

        /**
         * Reads every value at call time, so the message reflects the device state when it is
         * built.
         */
        public RegisterUpstreamMessage buildUpstreamMessage(Context context, DeviceIDHelper deviceIdHelper, DeviceInfoHelper deviceInfoHelper, DeviceApplicationHelper deviceApplicationHelper) {
            RegisterUpstreamMessage message = new RegisterUpstreamMessage();
            // Gives the new message a freshly generated id.
            populateMessage(message);

            message.mDeviceId = deviceIdHelper.getDeviceId();
            message.mAndroidId = deviceIdHelper.getAndroidId();
            message.mDeviceMedia = deviceInfoHelper.getDeviceMedia();
            message.mDevicePlatform = deviceInfoHelper.getDevicePlatform();
            message.mOSVersion = deviceInfoHelper.getOSVersion();
            message.mDeviceModel = deviceInfoHelper.getDeviceModel();
            message.mDeviceBrand = deviceInfoHelper.getDeviceBrand();
            Point screenSize = deviceInfoHelper.getScreenSize();
            // Locale.US keeps ASCII digits whatever the device locale, so a 1080 by 1920 screen is
            // written as 1080x1920.
            message.mScreenSize = String.format(Locale.US, "%dx%d", screenSize.x, screenSize.y);
            message.mOperator = NetworkHelper.getOperatorName(context);
            message.mInstallerPackageName = deviceApplicationHelper.getInstallerPackageName();
            message.mGcmToken = SenderInfo.getInstance(context).getToken();

            PackageInfo pInfo = null;
            try {
                // Flag 0 asks for no extra package info; if the lookup fails, the app version
                // stays null and its code stays 0.
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                message.mAppVersion = pInfo.versionName;
                message.mAppVersionCode = pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warning("Getting application version failed");
            }
            // The library's own version name and code are fixed here and sent with every
            // registration.
            message.mPusheVersion = "0.10.0";
            message.mPusheVersionCode = 10000;
            message.mGooglePlayServicesVersion = GooglePlayServicesHelper.getGooglePlayServicesVersionName(context);

            return message;
        }

        public RegisterUpstreamMessage buildUpstreamMessage(Context context) {
            // Builds default helpers from the context; the other overload lets callers supply
            // their own.
            DeviceIDHelper deviceIdHelper = new DeviceIDHelper(context);
            DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper(context);
            DeviceApplicationHelper deviceApplicationHelper = new DeviceApplicationHelper(context);

            return buildUpstreamMessage(context, deviceIdHelper, deviceInfoHelper, deviceApplicationHelper);
        }
    }
}
