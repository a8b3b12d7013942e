/*
 * Writes, reads and resets browser cookies through Android's process-wide CookieManager for two
 * hosts, a general one and an adult one. Cookie strings are built with String.format in the form
 * "key=value; domain=.host", optionally with the secure attribute, and the write methods end by
 * calling sync, which flushes the store. Three fixed cookies are written alongside each
 * three-argument setCookie and restored after every reset: an app flag, a debug level read from a
 * private preference, and an age-check flag. resetCookie keeps selected session cookies across a
 * full wipe by reading them first, clearing everything, then writing them back.
 */
package com.galratix.android.sdk.olgid.net.cookie;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DmmOlgIdCookieUtil {
    protected static final String COOKIE_SP_DECLARED_AGE_CHECK_KEY = "ap_declared_age_check";
    protected static final String COOKIE_DMM_APP_KEY = "dmm_app";
    protected static final String COOKIE_DEBUG_LEVEL_KEY = "debug-level";

    protected static final String COOKIE_URL = "galratix.com";
    protected static final String COOKIE_ADULT_URL = "dmm.co.jp";

    /**
     * Example: key "a", value "1", url "galratix.com" gives "a=1; domain=.galratix.com", with a leading dot
     * so subdomains receive it.
     */
    private static final String FORMAT_COOKIE_URL_VALUE = "%s=%s; domain=.%s";
    /**
     * Same as the plain format plus a "; secure" attribute, which limits the cookie to HTTPS
     * requests.
     */
    private static final String FORMAT_SECURE_COOKIE_URL_VALUE = FORMAT_COOKIE_URL_VALUE + "; secure";

    public static final String HTTPS_URL_COM = "https://www.galratix.com/";
    public static final String HTTPS_URL_CO_JP = "https://www.dmm.co.jp/";

    public static final String LICENSE_UID_NAME = "licenseUID";
    public static final String INT_SESSION_NAME = "INT_SESID";
    public static final String SECURE_ID_NAME = "secid";
    protected static final String GUEST_ID = "guest_id";

    protected static final String PREF_NAME = "sdk_pref_cookie_util";
    public static final String DEBUG_KEY = "DEBUG_MODE_KEY";
    protected static final String DEBUG_MODE_ENABLE = "1";
    protected static final String DEBUG_MODE_DISABLE = "0";

    /**
     * Group 1 is a name without '=', ';' or whitespace, and group 2 is everything up to the next
     * ';'. Example: in "a=1; b=2" the second match skips the space and captures "b" and "2".
     */
    private static final Pattern PATTERN_GET_COOKIE_VALUE = Pattern.compile("([^=;\\s]*)=([^;]*)");

    protected String getAdultURLCookieValue(String key, String value) {
        return getCookieValue(key, value, COOKIE_ADULT_URL);
    }

    protected String getGeneralURLCookieValue(String key, String value) {
        return getCookieValue(key, value, COOKIE_URL);
    }

    /**
     * The three- and four-argument overloads build a cookie string, whereas the two-argument
     * getCookieValue below parses one.
     */
    protected String getCookieValue(String key, String value, String url) {
        return getCookieValue(key, value, url, false);
    }

    protected String getAdultURLSecureCookieValue(String key, String value) {
        return getSecureCookieValue(key, value, COOKIE_ADULT_URL);
    }

    protected String getGeneralURLSecureCookieValue(String key, String value) {
        return getSecureCookieValue(key, value, COOKIE_URL);
    }

    protected String getSecureCookieValue(String key, String value, String url) {
        return getCookieValue(key, value, url, true);
    }

    protected String getCookieValue(String key, String value, String url, boolean isSecure) {
        String format = FORMAT_COOKIE_URL_VALUE;
        if (isSecure) {
            format = FORMAT_SECURE_COOKIE_URL_VALUE;
        }
        return String.format(format, key, value, url);
    }

    /**
     * Does nothing in this class, and the Context goes unused. Every public method calls it first,
     * so it acts as a hook that a subclass can override.
     */
    protected void startSync(Context context) {
    }

    /**
     * TargetApi only silences lint and does not guard the call. The helper uses this class only on
     * Lollipop and later, where flush exists.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void sync() {
        CookieManager.getInstance().flush();
    }

    /**
     * Another no-op hook here, called by both setCookie overloads, setCookieSecure and getCookie.
     */
    protected void removeExpiredCookie() {
        return;
    }

    /**
     * removeAllCookies runs asynchronously, and the null argument means no completion callback is
     * used. resetCookie reads the values it wants to keep before calling this.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void removeAllCookie() {
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Unlike the four-argument overload, this does not screen value for emptiness. The debug
     * preference defaults to false when unset, which gives debug-level=0; nothing in this class
     * writes DEBUG_KEY.
     */
    public void setCookie(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Boolean debug_mode = pref.getBoolean(DEBUG_KEY, false);
        String debugValue = DEBUG_MODE_DISABLE;

        if (debug_mode) {
            debugValue = DEBUG_MODE_ENABLE;
        }

        startSync(context);

        CookieManager cookieManager = CookieManager.getInstance();
        // These three fixed cookies go only to the adult host, while the caller's key then goes to
        // both hosts.
        CookieManager.getInstance().setCookie(COOKIE_ADULT_URL, getAdultURLCookieValue(COOKIE_DMM_APP_KEY, DEBUG_MODE_ENABLE));
        CookieManager.getInstance().setCookie(COOKIE_ADULT_URL, getAdultURLCookieValue(COOKIE_DEBUG_LEVEL_KEY, debugValue));
        CookieManager.getInstance().setCookie(COOKIE_ADULT_URL, getAdultURLCookieValue(COOKIE_SP_DECLARED_AGE_CHECK_KEY, DEBUG_MODE_ENABLE));

        removeExpiredCookie();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setCookie(COOKIE_URL, getGeneralURLCookieValue(key, value));
        CookieManager.getInstance().setCookie(COOKIE_ADULT_URL, getAdultURLCookieValue(key, value));

        sync();
    }

    /**
     * Returns without writing when value is null, empty or the text "null". This is why
     * resetCookie skips cookies it could not find.
     */
    public void setCookie(Context context, String key, String value, boolean isAdult) {
        if (isEmpty(value)) {
            return;
        }

        startSync(context);

        CookieManager cookieManager = CookieManager.getInstance();
        removeExpiredCookie();
        cookieManager.setAcceptCookie(true);
        // isAdult selects a single host, and the cookie written here is never marked secure.
        String url = isAdult ? COOKIE_ADULT_URL : COOKIE_URL;
        CookieManager.getInstance().setCookie(url, getCookieValue(key, value, url));
        sync();
    }

    /**
     * Writes to both hosts with the secure attribute. There is no empty check, so a null value is
     * formatted as the text "null".
     */
    public void setCookieSecure(Context context, String key, String value) {
        startSync(context);

        CookieManager cookieManager = CookieManager.getInstance();
        removeExpiredCookie();
        cookieManager.setAcceptCookie(true);
        CookieManager.getInstance().setCookie(COOKIE_URL, getGeneralURLSecureCookieValue(key, value));
        CookieManager.getInstance().setCookie(COOKIE_ADULT_URL, getAdultURLSecureCookieValue(key, value));
        sync();
    }

    /**
     * Returns the header-style string CookieManager holds for url, for example "a=1; b=2", or null
     * when no cookie matches.
     */
    public String getCookie(Context context, String url) {
        startSync(context);

        CookieManager cookieManager = CookieManager.getInstance();
        removeExpiredCookie();
        cookieManager.setAcceptCookie(true);

        return cookieManager.getCookie(url);
    }

    public void resetCookie(Context context) {
        startSync(context);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Read before the wipe because removeAllCookie discards them. These two strings are the
        // only source for the values restored below.
        String generalCookieString = cookieManager.getCookie(HTTPS_URL_COM);
        String adultCookieString = cookieManager.getCookie(HTTPS_URL_CO_JP);

        removeAllCookie();

        sync();

        // Each lookup yields null when the cookie is absent, and the four-argument setCookie then
        // writes nothing for that name.
        String comGuestId = getCookieValue(generalCookieString, GUEST_ID);
        String coJpkGuestId = getCookieValue(adultCookieString, GUEST_ID);
        String adultIntSession = getCookieValue(adultCookieString, INT_SESSION_NAME);
        String generalIntSession = getCookieValue(generalCookieString, INT_SESSION_NAME);
        String adultSecureId = getCookieValue(adultCookieString, SECURE_ID_NAME);

        setCookie(context, GUEST_ID, comGuestId, false);
        setCookie(context, GUEST_ID, coJpkGuestId, true);
        setCookie(context, INT_SESSION_NAME, adultIntSession, true);
        setCookie(context, INT_SESSION_NAME, generalIntSession, false);
        // secid is read from the adult host only, but setCookieSecure writes it to both hosts.
        setCookieSecure(context, SECURE_ID_NAME, adultSecureId);

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Boolean debug_mode = pref.getBoolean(DEBUG_KEY, false);
        String debugValue = DEBUG_MODE_DISABLE;

        if (debug_mode) {
            debugValue = DEBUG_MODE_ENABLE;
        }
        // Each call also rewrites the fixed trio on the adult host and writes its own key to both
        // hosts, so the trio ends up on both hosts.
        setCookie(context, COOKIE_DMM_APP_KEY, DEBUG_MODE_ENABLE);
        setCookie(context, COOKIE_DEBUG_LEVEL_KEY, debugValue);
        setCookie(context, COOKIE_SP_DECLARED_AGE_CHECK_KEY, DEBUG_MODE_ENABLE);

        sync();
    }

    /**
     * Works like resetCookie but keeps no guest, session or secure IDs; only the fixed cookies are
     * written back.
     */
    public void resetCookieForLogout(Context context) {
        startSync(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        removeAllCookie();
        sync();
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        Boolean debug_mode = pref.getBoolean(DEBUG_KEY, false);
        String debugValue = DEBUG_MODE_DISABLE;

        if (debug_mode) {
            debugValue = DEBUG_MODE_ENABLE;
        }
        setCookie(context, COOKIE_DMM_APP_KEY, DEBUG_MODE_ENABLE);
        setCookie(context, COOKIE_DEBUG_LEVEL_KEY, debugValue);
        setCookie(context, COOKIE_SP_DECLARED_AGE_CHECK_KEY, DEBUG_MODE_ENABLE);

        sync();
    }

    /**
     * Returns the first value whose name equals key, or null for an empty cookie string, a null
     * key or no match. Example: cookie "a=1; guest_id=x=y" with key "guest_id" gives "x=y",
     * because a value stops only at ';'. Trailing spaces are kept, so "a=1 ; b=2" with key "a"
     * gives "1 ".
     */
    public String getCookieValue(String cookie, String key) {
        if (isEmpty(cookie) || key == null) {
            return null;
        }

        String value = null;
        Matcher match = PATTERN_GET_COOKIE_VALUE.matcher(cookie);

        while (match.find()) {
            String cookieKey = match.group(1);
            if (key.equals(cookieKey)) {
                value = match.group(2);
                break;
            }
        }

        return value;
    }

    /**
     * The literal text "null" counts as empty, alongside null and "".
     */
    protected static boolean isEmpty(String value) {
        return (value == null || "".equals(value) || "null".equals(value));
    }
}
