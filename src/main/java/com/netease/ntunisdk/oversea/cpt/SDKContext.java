/*
 * Process-wide singleton holding the runtime settings: host, language, channels, game id, debug
 * flag, region and fallback switch. They are plain fields behind accessors, and the host starts
 * from Const.DEFAULT_HOST when the instance is first created. setGasUrl derives a test flag from a
 * URL's host, and getDebugMode reports the debug flag as the string "0" or "1".
 */
package com.netease.ntunisdk.oversea.cpt;

import android.net.Uri;
import android.text.TextUtils;

public class SDKContext {

    private static SDKContext sInstance;

    private String host;

    private String language;


    private String loginChannel;

    private String jfGameId;

    private String appChannel;

    private boolean isGasTest = false;

    private boolean debugMode = false;

    /**
     * An empty string, not null, until a region is set.
     */
    private String aasHostRegion = "";

    private boolean isDisableFallback;

    private SDKContext(){
        // Copies the static default at creation; later changes to Const.DEFAULT_HOST do not reach
        // this field unless setHost is also called.
        host = Const.DEFAULT_HOST;
    }

    public static SDKContext getInstance() {
        if (sInstance == null) {
            synchronized (SDKContext.class) {
                if (sInstance == null) {
                    sInstance = new SDKContext();
                }
            }
        }
        return sInstance;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }


    public String getLoginChannel() {
        return loginChannel;
    }

    public void setLoginChannel(String loginChannel) {
        this.loginChannel = loginChannel;
    }

    public String getJfGameId() {
        return jfGameId;
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public boolean isGasTest() {
        return isGasTest;
    }

    /**
     * The flag is true only for an http or https URL whose host contains "test"; for example, a
     * host of test-gw gives true and a host of gw gives false. Empty input, another scheme or a
     * parse failure all give false.
     */
    public void setGasUrl(String gasUrl) {
        if (!TextUtils.isEmpty(gasUrl)) {
            // Trimmed first, so leading spaces do not defeat the scheme check.
            String temp = gasUrl.trim();
            if (temp.startsWith("https://") || temp.startsWith("http://")) {
                try {
                    Uri uri = Uri.parse(temp);
                    String host = uri.getHost();
                    isGasTest = host != null && host.contains("test");
                } catch (Throwable e) {
                    isGasTest = false;
                }
                return;
            }
        }
        isGasTest = false;
    }

    public String getDebugMode(){
        return AppMode.get(this.debugMode);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public String getAasHostRegion() {
        return aasHostRegion;
    }

    public void setAasHostRegion(String region) {
        this.aasHostRegion = region;
    }

    public boolean isDisableFallback() {
        return isDisableFallback;
    }

    public void setDisableFallback(boolean disableFallback) {
        isDisableFallback = disableFallback;
    }

    public static class AppMode {
        public static final int RELEASE = 0;
        public static final int DEBUG = 1;

        public static String get(boolean isDebug) {
            int mode = isDebug ? AppMode.DEBUG : AppMode.RELEASE;
            // Concatenating with "" turns the int into its decimal string: true gives "1" and
            // false gives "0".
            return mode + "";
        }
    }
}
