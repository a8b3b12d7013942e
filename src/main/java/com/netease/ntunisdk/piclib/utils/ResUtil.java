/*
 * Looks up resource ids by type and name at run time, and caches resolved colors and strings in
 * two static maps keyed only by name. Every id getter goes through getResId. getColor and
 * getString resolve a name once, then serve it from the cache until clearStringCache, which clears
 * strings only.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;

import androidx.collection.ArrayMap;

public class ResUtil {
    public static final String LAYOUT = "layout";
    public static final String ID = "id";
    public static final String DRAWABLE = "drawable";
    public static final String STYLE = "style";
    public static final String COLOR = "color";
    public static final String STRING = "string";
    public static ArrayMap<String, Integer> colorCache = new ArrayMap<String, Integer>();
    public static ArrayMap<String, String> stringCache = new ArrayMap<String, String>();

    public static int getResId(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in the app
        // package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, LAYOUT, name);
    }

    public static int getIdId(Context context, String name) {
        return getResId(context, ID, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, DRAWABLE, name);
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, STYLE, name);
    }

    /**
     * The cache key ignores the Context, so the first value resolved for a name is reused for
     * every later context; the color cache is never cleared.
     */
    public static int getColor(Context context, String name) {
        Integer integer = colorCache.get(name);
        if (integer == null) {
            integer = context.getResources().getColor(getResId(context, COLOR, name));
            colorCache.put(name, integer);
        }
        return integer;
    }

    public static String getString(Context context, String name) {
        String string = stringCache.get(name);
        if (string == null) {
            string = context.getResources().getString(getResId(context, STRING, name));
            stringCache.put(name, string);
        }
        return string;
    }

    public static void clearStringCache() {
        stringCache.clear();
    }
}
