/*
 * Gathers network details about the device: the public IP and ISP over HTTP, the SIM operator
 * name, and a short label for the active connection. getPublicIpAddressInfo tries each endpoint in
 * Constants.PUBLIC_IP_API in order and returns the first answer. It returns null if every endpoint
 * fails. getNetworkTypeName checks ACCESS_NETWORK_STATE first and prefers Wi-Fi over mobile. For
 * mobile it turns the TelephonyManager network type into a label through getDataNetworkName.
 */
package co.ronash.pushe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import co.ronash.pushe.Constants;
import co.ronash.pushe.log.Log;
import co.ronash.pushe.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    public static PublicIpInfo getPublicIpAddressInfo() {
        // Each entry pairs a URL with the JSON field that holds the IP. An empty field name means
        // the first line of the body is the bare IP.
        for (Map.Entry<String, String> pair : Constants.PUBLIC_IP_API) {
            String url = pair.getKey();
            String type = pair.getValue();
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) new URL(url).openConnection();
                // Limits each connect and each read to 2 seconds, so a slow endpoint gives way to
                // the next one instead of blocking.
                urlConnection.setConnectTimeout(2000);
                urlConnection.setReadTimeout(2000);
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                PublicIpInfo ipInfo = new PublicIpInfo();
                if (!type.isEmpty()) {
                    StringWriter sw = new StringWriter();
                    char[] buffer = new char[4096];
                    int n;
                    while (-1 != (n = in.read(buffer))) {
                        sw.write(buffer, 0, n);
                    }
                    final String jsonResponse = sw.toString();
                    // Keeps only the text from the first '{' to the first '}', so only a flat
                    // object parses; "cb({"q":"a"})" becomes {"q":"a"}. With no brace, substring
                    // throws and the next endpoint is tried.
                    String requiredString = jsonResponse.substring(jsonResponse.indexOf('{'), jsonResponse.indexOf('}') + 1);
                    JSONObject json = new JSONObject(requiredString);
                    // The info is returned even when the field is absent, so ip can be null on a
                    // successful return.
                    if (json.has(type))
                        ipInfo.ip = json.getString(type);
                    if (json.has("isp"))
                        ipInfo.isp = json.getString("isp");
                } else {
                    // readLine gives null for an empty body, and that null is returned as the ip.
                    ipInfo.ip = in.readLine();
                }
                Logger.info("Getting public ip info successfully:\n" + ipInfo.ip + "\nISP:\n" + ipInfo.isp);
                return ipInfo;
            } catch (IOException e) {
                Logger.info(new Log().setMessage("Getting public ip info failed - IOException - " + url + " - " + e.getLocalizedMessage()).setException(e).setTimestamp(new Date().getTime()));
            } catch (JSONException e) {
                Logger.info(new Log().setMessage("Getting public ip info failed - JSONException - " + url + " - " + e.getLocalizedMessage()).setException(e).setTimestamp(new Date().getTime()));
            } catch (NullPointerException e) {
                Logger.info(new Log().setMessage("Getting public ip info failed - NullPointerException - " + url + " - " + e.getLocalizedMessage()).setException(e).setTimestamp(new Date().getTime()));
            } catch (Exception e) {
                Logger.info(new Log().setMessage("Getting public ip info failed -  - " + url + " - " + e.getLocalizedMessage()).setException(e).setTimestamp(new Date().getTime()));
            } finally {
                // Also runs when the try block returns, so each connection is closed on success
                // too.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        // Reached when the endpoint list is empty or every endpoint failed.
        return null;
    }

    public static String getOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    public static int getDataNetworkType(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType();
    }

    /**
     * Throws before any connectivity query if the permission is missing.
     */
    public static String getNetworkTypeName(Context context) throws InsufficientPermissionsException {
        if (!PermissionChecker.hasPermission(context,
                "android.permission.ACCESS_NETWORK_STATE")) {
            throw new InsufficientPermissionsException("android.permission.ACCESS_NETWORK_STATE");
        }
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi is checked first, so it wins when both are up, and a link that is still connecting
        // counts as up.
        if (wifi != null && wifi.isConnectedOrConnecting()) {
            return "wifi";
        } else if (mobile != null && mobile.isConnectedOrConnecting()) {
            return getDataNetworkName(getDataNetworkType(context));
        } else {
            return "none";
        }
    }

    /**
     * NETWORK_TYPE_UNKNOWN and any type not listed both give the generic label "data".
     */
    private static String getDataNetworkName(int networkType) {
        switch (networkType) {
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return "data";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "gprs";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "edge";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return  "umts";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "cdma";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "evdo 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "evdo a";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "1xrtt";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "hsdpa";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "hsupa";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "hspa";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iden";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "evdo b";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "lte";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "ehrpd";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "hspap";
            default:
                return "data";
        }
    }

    public static class PublicIpInfo {
        public String ip;
        public String isp;
    }
}
