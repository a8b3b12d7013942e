/*
 * Routes cookie calls to one shared DmmOlgIdCookieUtil chosen once per process. The static
 * initializer picks the base class on API 21 (Lollipop) and later, and the legacy subclass on
 * earlier versions. Each static method forwards its arguments unchanged, so callers never deal
 * with the version check.
 */
package com.galratix.android.sdk.olgid.net.cookie;

import android.content.Context;
import android.os.Build;

import com.galratix.android.sdk.olgid.net.cookie.legacy.DmmOlgIdLegacyCookieUtil;

public class DmmOlgIdCookieUtilHelper {
    /**
     * Assigned only in the static block, so every call goes to the same instance.
     */
    private static DmmOlgIdCookieUtil sCookieUtil = null;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sCookieUtil = new DmmOlgIdCookieUtil();
        } else {
            sCookieUtil = new DmmOlgIdLegacyCookieUtil();
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private DmmOlgIdCookieUtilHelper() {
    }

    public static void setCookie(Context context, String name, String value) {
        sCookieUtil.setCookie(context, name, value);
    }

    public static void setCookie(Context context, String name, String value, boolean isAdult) {
        sCookieUtil.setCookie(context, name, value, isAdult);
    }

    public static void setCookieSecure(Context context, String name, String value) {
        sCookieUtil.setCookieSecure(context, name, value);
    }

    public static String getCookie(Context context, String url) {
        return sCookieUtil.getCookie(context, url);
    }

    public static void resetCookie(Context context) {
        sCookieUtil.resetCookie(context);
    }

    public static void resetCookieForLogout(Context context) {
        sCookieUtil.resetCookieForLogout(context);
    }

    public static String getCookieValue(String cookie, String key) {
        return sCookieUtil.getCookieValue(cookie, key);
    }
}
