/*
 * Runs HTTP GET requests through a native library loaded when the class initializes, and returns
 * the response as a string.
 */
package com.netease.ntunisdk.roostx.http;

/**
 * desc   : http工具类
 */

public class RoostXHttp {
    private static final String TAG = "UniSDK RoostXHttp";

    static {
        System.loadLibrary("NtUniSdkRoostX");
    }

    public static String callGet(final String target) {
        return httpGet(target);
    }

    public static native String httpGet(String url);
}
