/*
 * Holds process-wide environment settings in static fields, which are set through init and the
 * setters and read back through the getters. Some settings are also written to PrefStore under
 * short keys when set, and their getters read the stored value with the static field as fallback.
 * The rest (version, host, test mode, partner id, session token, account name, offline mode and
 * start time) live only in memory. init should run first, because every PrefStore call passes the
 * context that init stores.
 */
package com.netease.environment.config;

import android.content.Context;

public class EnvConfig {

    /**
     * Set by init and stays null until init gets a non-null context, so PrefStore calls made
     * before then receive null.
     */
    private static Context appContext;

    private static String version;
    private static String host;
    private static boolean t2sEnabled = true;
    private static boolean f2hEnabled = true;
    private static boolean userNotifyEnabled = true;
    private static boolean localUpdate = false;
    private static boolean testMode;
    private static boolean signatureCheck = true;
    private static String partnerId;
    private static String maskValue = "***";
    private static String sessionToken;
    private static String accountName = "";
    private static String dropFilePath = "";
    private static boolean offlineMode = false;

    private static long startTime;

    public static void init(Context context) {
        // A null context is ignored and leaves any earlier stored context in place.
        if (context != null) {
            // Stores the application-level context rather than the caller's, so the reference is
            // not tied to one Activity.
            appContext = context.getApplicationContext();
        }
    }

    public static void setVersion(String ver) {
        version = ver;
    }

    public static void setHost(String h) {
        host = h;
    }

    public static void setTestMode(boolean enable) {
        testMode = enable;
    }

    // Persisted settings: the static field is the default, the stored preference wins when read back.
    public static void setUserNotifyEnabled(boolean enable) {
        userNotifyEnabled = enable;
        PrefStore.putBoolean(getAppContext(), "un", userNotifyEnabled);
    }

    public static void setSignatureCheck(boolean enabled) {
        signatureCheck = enabled;
        PrefStore.putBoolean(getAppContext(), "sig", signatureCheck);
    }

    public static void setLocalUpdate(boolean enabled) {
        localUpdate = enabled;
        PrefStore.putBoolean(getAppContext(), "lu", localUpdate);
    }

    /**
     * Before any setLocalUpdate call and with nothing stored under "lu", this returns false from
     * the field.
     */
    public static boolean isLocalUpdate() {
        return PrefStore.getBoolean(getAppContext(), "lu", localUpdate);
    }

    /**
     * Unlike the neighbouring toggles, offline mode is not written to PrefStore, so a new process
     * starts with it false again.
     */
    public static void setOfflineMode(boolean offlineMode) {
        EnvConfig.offlineMode = offlineMode;
    }

    public static void setT2sEnabled(boolean enabled) {
        t2sEnabled = enabled;
        PrefStore.putBoolean(getAppContext(), "t2s", t2sEnabled);
    }

    public static void setF2hEnabled(boolean enabled) {
        f2hEnabled = enabled;
        PrefStore.putBoolean(getAppContext(), "f2h", f2hEnabled);
    }

    public static void setMaskValue(String maskValue) {
        EnvConfig.maskValue = maskValue;
        PrefStore.putString(getAppContext(), "rstr", maskValue);
    }

    public static void setPartnerId(String id) {
        partnerId = id;
    }

    public static void setSessionToken(String token) {
        sessionToken = token;
    }

    public static void setAccountName(String name) {
        accountName = name;
    }

    /**
     * Writes the path under "drpf", and getDropFilePath reads that key back with this field as
     * fallback.
     */
    public static void setDropFilePath(String dropFile) {
        dropFilePath = dropFile;
        PrefStore.putString(getAppContext(), "drpf", dropFilePath);

    }

    public static String getVersion() {
        return version;
    }

    public static String getHost() {
        return host;
    }

    public static boolean isT2sEnabled() {
        return PrefStore.getBoolean(getAppContext(), "t2s", t2sEnabled);
    }

    public static boolean isF2hEnabled() {
        return PrefStore.getBoolean(getAppContext(), "f2h", f2hEnabled);
    }

    public static boolean isUserNotifyEnabled() {
        return PrefStore.getBoolean(getAppContext(), "un", userNotifyEnabled);
    }

    /**
     * Test mode is read from memory only, and InitBoxUrl uses it to pick the page suffix.
     */
    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isSignatureCheck() {
        return PrefStore.getBoolean(getAppContext(), "sig", signatureCheck);
    }

    public static String getMaskValue() {
        return PrefStore.getString(getAppContext(), "rstr", maskValue);
    }

    public static String getPartnerId() {
        return partnerId;
    }

    public static String getAccountName() {
        return accountName;
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    public static String getDropFilePath() {
        return PrefStore.getString(getAppContext(), "drpf", dropFilePath);
    }


    /**
     * The value is kept exactly as given, with no unit conversion, and it is not persisted.
     */
    public static void setStartTime(long startTime) {
        EnvConfig.startTime = startTime;
    }

    public static long getStartTime() {
        return startTime;
    }


    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }



}
