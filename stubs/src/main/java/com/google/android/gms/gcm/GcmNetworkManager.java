// Stand-in for Google Play services GCM's GcmNetworkManager (play-services-gcm is not served here).
// Play services are absent on this device, so nothing schedules through it; the library uses only
// its task result codes.
package com.google.android.gms.gcm;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    /**
     * Unlike Play services' class, it cannot schedule.
     */
    private GcmNetworkManager() {
    }
}
