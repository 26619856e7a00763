/*
 * Maps the platform to its upstream string code; android is the only constant.
 */
package co.ronash.pushe.device;

/**
 * Operating system of the device, sent upstream as "os_type".
 */
public enum DevicePlatform {
    ANDROID("android");

    private String mCode;

    DevicePlatform(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns null for an unknown code.
     */
    public static DevicePlatform fromCode(String code) {
        // Matching is exact, so fromCode("Android") returns null.
        for (DevicePlatform platform : values())
            if (platform.mCode.equals(code))
                return platform;
        return null;
    }
}
