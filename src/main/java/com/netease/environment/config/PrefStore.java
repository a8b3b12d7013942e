/*
 * Every accessor goes through prefs, which maps a null context to null. Writers then do nothing
 * and readers return the caller's default. Writes use apply, so a later get in the same process
 * sees the new value at once, while the disk write finishes in the background.
 */
package com.netease.environment.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences behind EnvConfig's persisted settings. With no context yet (before
 * EnvConfig.init) nothing is written and every read gives the default.
 */
public class PrefStore {

    /**
     * The file name every key lives in; values saved under a different name would no longer be
     * read.
     */
    private static final String NAME = "environment_config";

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences prefs(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * A stored value of another type under the same key makes getBoolean throw ClassCastException;
     * it is not mapped to the default.
     */
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = prefs(context);
        return sp == null ? defValue : sp.getString(key, defValue);
    }
}
