/*
 * Gives the device a lasting identifier kept in KeyStore under "$device_id". After the first call,
 * later changes to ANDROID_ID do not change the stored value.
 */
package co.ronash.pushe.device;

import android.content.Context;
import android.provider.Settings;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.util.IdGenerator;

public class DeviceIDHelper {
    private static final String DEVICE_ID = "$device_id";

    private Context mContext;

    public DeviceIDHelper(Context context) {
        mContext = context;
    }

    /**
     * Fixed on first use: the ANDROID_ID, or a random id when the device has none, kept in
     * KeyStore so it stays the same afterwards.
     */
    public String getDeviceId() {
        KeyStore keyStore = KeyStore.getInstance(mContext);
        String deviceId = keyStore.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = getAndroidId();
            if (deviceId == null)
                deviceId = IdGenerator.generateUUID(16);
            // The id is committed before it is returned, so later calls read it back and never
            // query ANDROID_ID again.
            keyStore.putString(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    /**
     * May be null.
     */
    public String getAndroidId() {
        // The value comes from the system secure settings and is read fresh on every call.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
