/*
 * Wraps one private SharedPreferences file in a single instance shared across the process. Every
 * put writes with commit, so the value is on disk when the call returns and a following get sees
 * it. Packs and ListPacks go through their JSON text and are read back leniently: an absent or
 * unparsable entry gives the caller's default, and a warning is logged for the unparsable case.
 */
package co.ronash.pushe.db;

import android.content.Context;
import android.content.SharedPreferences;

import co.ronash.pushe.log.LogData;
import co.ronash.pushe.log.Logger;
import co.ronash.pushe.util.InvalidJsonException;
import co.ronash.pushe.util.ListPack;
import co.ronash.pushe.util.Pack;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton key/value store on the app's SharedPreferences. Packs and ListPacks are kept as their
 * JSON text, so nested Packs, ListPacks, Integers and Booleans come back as they were put.
 */
public class KeyStore {
    private static final String PREFERENCES_NAME = "co.ronash.pushe.KEY_STORE";

    /**
     * volatile lets the unlocked check in getInstance see a fully built store.
     */
    private static volatile KeyStore mInstance;
    private SharedPreferences mPreferences;

    private KeyStore(Context context) {
        // MODE_PRIVATE means only this app can read the file.
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on a volatile field; the application context is kept.
     */
    public static KeyStore getInstance(Context context) {
        if (mInstance == null) {
            synchronized (KeyStore.class) {
                if (mInstance == null) {
                    mInstance = new KeyStore(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    public void putString(String key, String value) {
        // commit writes before it returns and blocks the calling thread for the disk write, unlike
        // apply.
        mPreferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int def) {
        return mPreferences.getInt(key, def);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public long getLong(String key, long def) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type,
        // for example one written with putInt.
        return mPreferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public Pack getPack(String key) {
        return getPack(key, null);
    }

    /**
     * Returns def when the key is absent or its text is not a JSON object.
     */
    public Pack getPack(String key, Pack def) {
        // A key written by putInt or putLong would throw ClassCastException here, because
        // getString needs a String value.
        String json = mPreferences.getString(key, null);
        if (json == null)
            return def;

        try {
            return Pack.fromJson(json);
        } catch (InvalidJsonException e) {
            // Only the key is logged, never the stored text.
            Logger.warning("Invalid pack in key store", new LogData("Key", key));
            return def;
        }
    }

    public void putPack(String key, Pack pack) {
        // A null pack throws NullPointerException. Otherwise its JSON replaces any earlier value
        // under the key, whatever type that value had.
        mPreferences.edit().putString(key, pack.toJson()).commit();
    }

    /**
     * Returns def when the key is absent or its text is not a JSON array.
     */
    public ListPack getListPack(String key, ListPack def) {
        String json = mPreferences.getString(key, null);
        if (json == null)
            return def;

        try {
            // Parsing has two steps. JSONArray rejects text that is not an array with
            // JSONException, and ListPack.fromJsonArray can reject the elements with
            // InvalidJsonException; both cases return def.
            return ListPack.fromJsonArray(new JSONArray(json));
        } catch (JSONException | InvalidJsonException e) {
            Logger.warning("Invalid list pack in key store", new LogData("Key", key));
            return def;
        }
    }

    public void delete(String key) {
        // Removes the key whatever type it held; removing a key that is absent does nothing.
        mPreferences.edit().remove(key).commit();
    }
}
