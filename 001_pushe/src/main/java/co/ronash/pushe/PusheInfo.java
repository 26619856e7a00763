package co.ronash.pushe;

/**
 * Constants identifying this library build; VERSION_CODE must change together with VERSION_NAME.
 */
public class PusheInfo {
    /**
     * Package name of the package, used to uniquely identity the package.
     */
    public static final String PACKAGE_NAME = "co.ronash.pushe";
    /**
     * Numeric release version code corresponding to the {@link #VERSION_NAME}.
     */
    public static final int VERSION_CODE = 10000;
    /**
     * Release version name.
     */
    public static final String VERSION_NAME = "0.10.0";
}
