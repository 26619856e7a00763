package co.ronash.pushe;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Library-wide constants.
 */
public class Constants {

    /**
     * Public-IP endpoints tried in order by NetworkHelper.getPublicIpAddressInfo: the key is the
     * URL, the value the JSON field holding the IP, or "" for a plain-text reply. None is
     * configured, so the lookup makes no request and returns null.
     */
    public static final List<Map.Entry<String, String>> PUBLIC_IP_API = Collections.emptyList();
}
