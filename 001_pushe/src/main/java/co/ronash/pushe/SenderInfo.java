/*
 * Keeps this app's push sender ID, app token, instance ID, registration token and token state in
 * the KeyStore, through one instance shared by the whole process. The sender ID and app token come
 * from a single manifest meta-data value and are loaded lazily. getSenderId and getAppToken first
 * look in the KeyStore, and when the stored value is null or empty they parse the manifest, save
 * the result and read it back. The token state moves among NO_TOKEN, TOKEN_NOT_SYNCED and
 * TOKEN_SYNCED, and registration counts as complete only in the last. Methods without a Context
 * argument use whichever Context was passed to the latest getInstance call.
 */
package co.ronash.pushe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import co.ronash.pushe.db.KeyStore;
import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.util.PusheFailedException;

import java.util.HashMap;
import java.util.Map;

public class SenderInfo {

    /**
     * Values stored under TOKEN_STATE; NO_TOKEN is also what getTokenState returns when nothing
     * has been stored yet.
     */
    public static final int NO_TOKEN = 0;
    public static final int TOKEN_NOT_SYNCED = 1;
    public static final int TOKEN_SYNCED = 2;
    /**
     * Used both as KeyStore keys and as the keys of the map returned by getTokensFromManifest.
     */
    public static final String SENDER_ID = "$sender_id";
    public static final String APP_TOKEN = "$app_token";

    public static final String TAG = SenderInfo.class.getSimpleName();
    
    /**
     * Private KeyStore keys; callers reach these values through the getters and setters below.
     */
    private static final String INSTANCE_ID = "$instance_id";
    private static final String TOKEN = "$token";
    private static final String TOKEN_STATE = "$token_state";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SenderInfo mInstance;
    private Context mContext;

    private SenderInfo(Context context) throws NullPointerException {
        mContext = context;
    }

    public static SenderInfo getInstance(Context context) {
        // The unlocked test skips locking once the instance exists, and the locked test stops two
        // racing threads from both constructing one.
        if (mInstance == null) {
            synchronized (SenderInfo.class) {
                if (mInstance == null) {
                    mInstance = new SenderInfo(context);
                }
            }
        }
        // Runs on every call, so an existing instance switches to the newest Context, which later
        // calls to methods without a Context parameter then use.
        mInstance.mContext = context;
        return mInstance;
    }

    /**
     * Expects the meta-data value as appToken_senderId, so "abc_12345" gives appToken "abc" and
     * senderId "12345", while anything after a second underscore is dropped ("abc_12_x" gives
     * senderId "12"). Every failure, whether a missing package, a missing, empty or malformed
     * value, or a non-numeric senderId, surfaces as PusheFailedException.
     */
    public static Map<String, String> getTokensFromManifest(Context context) throws PusheFailedException {
        String token = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // An app without any <meta-data> has no bundle; that is reported as a null token.
            token = bundle == null ? null : bundle.getString("co.ronash.pushe.token");
        } catch (PackageManager.NameNotFoundException e) {
            throw new PusheFailedException("packageName " + context.getPackageName() + "can not be found");
        }

        if (token == null) {
            throw new PusheFailedException("provided token is null");
        } else {
            if (token.isEmpty()) {
                throw new PusheFailedException("provided token is empty");
            }
        }

        String appToken = null;
        String senderId = null;
        try {
            // Without an underscore, or with nothing after it (split drops trailing empty parts),
            // tokens has one element and tokens[1] throws, which the catch rewraps.
            String[] tokens = token.split("_");
            appToken = tokens[0];
            senderId = tokens[1];
        } catch (Exception e) {
            throw new PusheFailedException("provided token problem - bad token - " + e.getLocalizedMessage());
        }

        if (appToken == null) {
            throw new PusheFailedException("provided appToken is null");
        } else {
            if (appToken.isEmpty()) {
                throw new PusheFailedException("provided appToken is empty");
            }
        }

        if (senderId == null) {
            throw new PusheFailedException("provided senderId is null");
        } else {
            if (senderId.isEmpty()) {
                throw new PusheFailedException("provided senderId is empty");
            }
        }

        // Remove whitespace
        appToken = appToken.replaceAll("\\s+", "");
        // Whitespace is stripped after the emptiness checks, so "12 34" becomes "1234".
        senderId = senderId.replaceAll("\\s+", "");

        // The parsed value is discarded; parsing only checks that senderId is a whole number
        // within long range, so a sign such as "-5" passes but more than 19 digits fails.
        try {
            //noinspection ResultOfMethodCallIgnored
            Long.parseLong(senderId);
        } catch (NumberFormatException e) {
            throw new PusheFailedException("provided senderId is not a valid integer");
        }

        Map<String, String> tokensMap = new HashMap<>();
        tokensMap.put(APP_TOKEN, appToken);
        tokensMap.put(SENDER_ID, senderId);
        return tokensMap;
    }

    public String getToken() {
        KeyStore db = KeyStore.getInstance(mContext);
        return db.getString(TOKEN, null);
    }

    public void setToken(String token) {
        setToken(mContext, token);
    }

    /**
     * Writes through the given Context instead of the one held from getInstance.
     */
    @SuppressWarnings("SameParameterValue")
    public void setToken(Context context, String token) {
        KeyStore db = KeyStore.getInstance(context);
        db.putString(TOKEN, token);
    }

    public int getTokenState() {
        KeyStore db = KeyStore.getInstance(mContext);
        return db.getInt(TOKEN_STATE, SenderInfo.NO_TOKEN);
    }

    public void setTokenState(int tokenState) {
        setTokenState(mContext, tokenState);
    }

    public void setTokenState(Context context, int tokenState) {
        KeyStore db = KeyStore.getInstance(context);
        db.putInt(TOKEN_STATE, tokenState);
    }

    /**
     * Never throws; any PusheFailedException is replaced by the literal placeholder string.
     */
    public String getSenderIdSimple() {
        try {
            return getSenderId();
        } catch (PusheFailedException ex) {
            return "bad senderId";
        }
    }

    /**
     * Returns the stored senderId when it is non-empty; otherwise it copies the value from the
     * manifest into the KeyStore and re-reads it to confirm the write. If the re-read is still
     * empty, the manifest value is returned directly, so the result does not depend on the store
     * accepting the write. It throws only when manifest parsing fails.
     */
    public String getSenderId() throws PusheFailedException {
        String senderIdFromSharedPref = null;
        KeyStore db;
        db = KeyStore.getInstance(mContext);
        senderIdFromSharedPref = db.getString(SENDER_ID, null);

        if (!tokenIsValid(senderIdFromSharedPref)) {
            Logger.debug("Trying to get senderId from manifest and save it to sharedPref");
            Map<String, String> tokensMap = SenderInfo.getTokensFromManifest(mContext);
            String senderIdFromManifest = tokensMap.get(SENDER_ID);
            setSenderId(senderIdFromManifest);
            Logger.debug("senderId stored to sharedPref", new LogData("senderId", senderIdFromManifest));

            db = KeyStore.getInstance(mContext);
            senderIdFromSharedPref = db.getString(SENDER_ID, null);
            if (tokenIsValid(senderIdFromSharedPref)) {
                Logger.debug("senderId successfully retrieved from manifest and sharedPref");
            } else {
                Logger.warning("retrying read senderId for storing check from sharedPref failed" +
                                " - senderId is: " + senderIdFromSharedPref +
                                " - set senderId with senderIdFromManifest",
                        new LogData("senderIdFromManifest", senderIdFromManifest));
                return senderIdFromManifest;
            }
        }
        return senderIdFromSharedPref;

    }

    public void setSenderId(String senderId) {
        KeyStore db = KeyStore.getInstance(mContext);
        db.putString(SENDER_ID, senderId);
    }

    public String getInstanceId() {
        KeyStore db = KeyStore.getInstance(mContext);
        return db.getString(INSTANCE_ID, null);
    }

    public void setInstanceId(String instanceId) {
        setInstanceId(mContext, instanceId);
    }

    @SuppressWarnings("SameParameterValue")
    public void setInstanceId(Context context, String instanceId) {
        KeyStore db = KeyStore.getInstance(context);
        db.putString(INSTANCE_ID, instanceId);
    }

    public String getAppTokenSimple() {
        try {
            return getAppToken();
        } catch (PusheFailedException ex) {
            return "bad appToken";
        }
    }

    /**
     * Same lazy load as getSenderId, applied to the app token: stored value first, otherwise
     * manifest, store, verify, and fall back to the manifest value.
     */
    public String getAppToken() throws PusheFailedException {
        String appTokenFromSharedPref = null;
        KeyStore db;
        db = KeyStore.getInstance(mContext);
        appTokenFromSharedPref = db.getString(APP_TOKEN, null);

        if (!tokenIsValid(appTokenFromSharedPref)) {

            // make sure that the data retrieved from the manifest is what we expected

            Logger.debug("Trying to get appToken from manifest and save it to sharedPref");
            Map<String, String> tokensMap = SenderInfo.getTokensFromManifest(mContext);
            String appTokenFromManifest = tokensMap.get(APP_TOKEN);
            setAppToken(appTokenFromManifest);
            Logger.debug("appToken stored to sharedPref", new LogData("appToKen", appTokenFromManifest));

            // make sure that the data is successfully stored in SharedPreferences

            db = KeyStore.getInstance(mContext);
            appTokenFromSharedPref = db.getString(APP_TOKEN, null);

            if (tokenIsValid(appTokenFromSharedPref)) {
                Logger.debug("appToken successfully retrieved appToken from manifest and sharedPref");
            } else {
                Logger.warning("retrying read appToken for storage checking from sharedPref FAILED" +
                                " - appToken is: " + appTokenFromSharedPref +
                                " - set appToken with appTokenFromManifest",
                        new LogData("appTokenFromManifest", appTokenFromManifest));
                return appTokenFromManifest;
            }
        }
        return appTokenFromSharedPref;
    }

    public void setAppToken(String appToken) {
        KeyStore db = KeyStore.getInstance(mContext);
        db.putString(APP_TOKEN, appToken);
    }

    /**
     * Null and "" are invalid, while a whitespace-only string counts as valid.
     */
    public boolean tokenIsValid(final String token) {
        return token != null && !token.isEmpty();
    }

    /**
     * TOKEN_NOT_SYNCED also yields false, because a token exists but has not reached TOKEN_SYNCED.
     */
    public boolean isRegistrationComplete() {
        return (getTokenState() == TOKEN_SYNCED);
    }
}
