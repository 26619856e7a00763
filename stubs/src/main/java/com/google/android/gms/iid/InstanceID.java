// Stand-in for Google Play services' InstanceID (play-services-iid is not served here). It makes a
// registration token per app install and scope, keeps it in the app's SharedPreferences and hands
// the same token out until the app's data is cleared.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
    private static final String PREFS_NAME = "com.google.android.gms.iid";
    private static final int TOKEN_RANDOM_BYTES = 105;

    private static InstanceID sInstance;
    private final SharedPreferences mPrefs;

    private InstanceID(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new InstanceID(context);
        }
        return sInstance;
    }

    /**
     * The token is the install's random part (140 URL-safe characters) after the sender id, so it is
     * always longer than 100 characters.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = mPrefs.getString(key, null);
        // The token is made on the device with no network call, and the extras are ignored, unlike
        // Play services, which fetches the token from the server and blocks until it arrives.
        if (token == null) {
            byte[] random = new byte[TOKEN_RANDOM_BYTES];
            new SecureRandom().nextBytes(random);
            token = authorizedEntity + ":" + Base64.encodeToString(random,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            mPrefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
