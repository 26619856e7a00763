/*
 * Maps each device kind to the string code sent upstream; fromCode turns a code back into its
 * constant.
 */
package co.ronash.pushe.device;

/**
 * Kind of device, sent upstream as "media".
 */
public enum DeviceMedia {
    MOBILE("mobile"),
    TABLET("tablet");

    private String mCode;

    DeviceMedia(String code) {
        mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * Returns null for an unknown code.
     */
    public static DeviceMedia fromCode(String code) {
        // The match is a case-sensitive linear search, so fromCode("Mobile") and fromCode(null)
        // both return null.
        for (DeviceMedia media : values())
            if (media.mCode.equals(code))
                return media;
        return null;
    }
}
