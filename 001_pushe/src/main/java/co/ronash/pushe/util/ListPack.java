/*
 * An ArrayList that mirrors a JSON array. fromJsonArray turns each JSONObject into a Pack and each
 * JSONArray into a ListPack, recursing as deep as the input goes. toJsonArray reverses that, so
 * Pack and ListPack together convert a whole JSON tree.
 */
package co.ronash.pushe.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List whose items are JSON scalars, Packs or nested ListPacks, and which converts to and from
 * JSONArray.
 */
public class ListPack extends ArrayList<Object> {

    /**
     * Nested objects and arrays become Packs and ListPacks. Malformed input ends as
     * InvalidJsonException.
     */
    public static ListPack fromJsonArray(JSONArray jsonArray) throws InvalidJsonException {
        // A null array fails with NullPointerException, which the catch also turns into
        // InvalidJsonException.
        try {
            ListPack listPack = new ListPack();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Scalars, including JSONObject.NULL, are kept as the org.json value, so
                // [1,{"a":2},[3]] gives 1, a Pack and a ListPack.
                Object value = jsonArray.get(i);
                if (value instanceof JSONObject)
                    listPack.add(Pack.fromJsonObject((JSONObject) value));
                else if (value instanceof JSONArray)
                    listPack.add(ListPack.fromJsonArray((JSONArray) value));
                else
                    listPack.add(value);
            }
            return listPack;
        } catch (JSONException | NullPointerException e) {
            throw new InvalidJsonException(e);
        }
    }

    public JSONArray toJsonArray() {
        JSONArray array = new JSONArray();
        for (Object value : this) {
            if (value instanceof Pack)
                array.put(((Pack) value).toJsonObject());
            else if (value instanceof ListPack)
                array.put(((ListPack) value).toJsonArray());
            else
                array.put(value);
        }
        return array;
    }
}
