/*
 * Maps an icon name to a drawable id, e.g. "arrow-back" or "arrow back" gives "ic_arrow_back";
 * getIdentifier returns 0 if absent.
 */
package co.ronash.pushe.util;

import android.content.Context;

public class MaterialIconHelper {
    public static int getIconResourceByMaterialName(Context context, String name) {
        String iconName = "ic_" + name.replaceAll("[- ]", "_");
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }
}
