/*
 * Converts a Pack into an Android Bundle key by key, recursing into nested Packs.
 */
package co.ronash.pushe.util;

import android.os.Bundle;

public class PackBundler {

    /**
     * Scalars keep their type, a nested Pack becomes a nested Bundle and a ListPack is put as a
     * Serializable list. A JSON null is put as a null String.
     */
    public static Bundle packToBundle(Pack pack) {
        Bundle bundle = new Bundle();
        for (String key : pack.keySet()) {
            Object value = pack.get(key);
            // Long is tested apart from Integer, so each keeps its Bundle type. A ListPack is an
            // ArrayList and goes in as Serializable with its items unchanged. Any type not listed,
            // such as a Float, also becomes a null String.
            if (value instanceof String)
                bundle.putString(key, (String) value);
            else if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else if (value instanceof Long)
                bundle.putLong(key, (Long) value);
            else if (value instanceof Double)
                bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Pack)
                bundle.putBundle(key, packToBundle((Pack) value));
            else if (value instanceof ListPack)
                bundle.putSerializable(key, (ListPack) value);
            else
                bundle.putString(key, null);
        }
        return bundle;
    }
}
