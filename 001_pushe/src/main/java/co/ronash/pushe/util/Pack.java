/*
 * A string-keyed HashMap used as a JSON-like container. Its typed getters return a default when a
 * key is missing or maps to null, and its typed putters store values directly. It converts to and
 * from org.json, turning nested objects into nested Packs and arrays into ListPacks on input, and
 * back on output. The getters cast without checking, so a value of another type throws
 * ClassCastException.
 */
package co.ronash.pushe.util;

import co.ronash.pushe.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pack extends HashMap<String, Object> {

    public Pack() {
        super();
    }

    public Pack(Map<String, Object> pack) {
        super(pack);
    }

    /**
     * Null input and malformed JSON both become an InvalidJsonException that wraps the original
     * error.
     */
    public static Pack fromJson(String jsonStr) throws InvalidJsonException {
        try {
            JSONObject root = new JSONObject(jsonStr);
            return fromJsonObject(root);
        } catch (JSONException | NullPointerException e) {
            throw new InvalidJsonException(e);
        }
    }

    public static Pack fromJsonObject(JSONObject jsonObject) throws InvalidJsonException {
        try {
            Pack pack = new Pack();

            // Values that are neither objects nor arrays are stored as org.json returns them, e.g.
            // Integer, Long, Double, Boolean or JSONObject.NULL.
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = jsonObject.get(key);

                if (value instanceof JSONObject) {
                    pack.putPack(key, Pack.fromJsonObject((JSONObject) value));
                    continue;
                }

                if (value instanceof JSONArray) {
                    pack.putListPack(key, ListPack.fromJsonArray((JSONArray) value));
                    continue;
                }

                pack.put(key, value);
            }

            return pack;
        } catch (JSONException | NullPointerException e) {
            throw new InvalidJsonException(e);
        }
    }

    public String getString(String key) {
        // Throws ClassCastException if the stored value is not a String.
        return (String) get(key);
    }

    public String getString(String key, String defValue) {
        Object ret = get(key);
        if (ret == null)
            return defValue;

        // Any stored type is turned into text, e.g. an Integer 5 gives "5".
        return String.valueOf(ret);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        Object ret = get(key);
        if (ret == null)
            return defValue;

        // The cast unboxes only an Integer, so a Long parsed from JSON, such as 3000000000, throws
        // ClassCastException.
        return (int) ret;
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defValue) {
        Object ret = get(key);
        if (ret == null)
            return defValue;

        return (boolean) ret;
    }

    public Pack getPack(String key) {
        return getPack(key, null);
    }

    public Pack getPack(String key, Pack defValue) {
        Object ret = get(key);
        if (ret == null)
            return defValue;

        return (Pack) ret;
    }

    public ListPack getListPack(String key) {
        return getListPack(key, null);
    }

    public ListPack getListPack(String key, ListPack defValue) {
        Object ret = get(key);
        if (ret == null)
            return defValue;

        return (ListPack) ret;
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putBool(String key, boolean value) {
        put(key, value);
    }

    public void putPack(String key, Pack pack) {
        put(key, pack);
    }

    public void putListPack(String key, ListPack listPack) {
        put(key, listPack);
    }

    public Map<String, Object> toMap() {
        // Returns this same object, not a copy, so changes made through the map change the Pack.
        return this;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    public JSONObject toJsonObject() {
        JSONObject root = new JSONObject();
        for (String key : keySet()) {
            Object value = get(key);

            try {
                if (value instanceof Pack) {
                    root.put(key, ((Pack) value).toJsonObject());
                    continue;
                }

                if (value instanceof ListPack) {
                    root.put(key, ((ListPack) value).toJsonArray());
                    continue;
                }

                // Values of any other type go to JSONObject.put unchanged, which throws
                // JSONException for NaN or infinite doubles.
                root.put(key, value);
            } catch (JSONException e) {
                // That key is left out of the result, and the remaining keys are still rendered.
                Logger.warning("Error rendering json string from pack: key %s", key);
            }
        }

        return root;
    }
}
