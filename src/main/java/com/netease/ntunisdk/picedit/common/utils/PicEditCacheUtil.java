/*
 * Resolves the absolute path of the app's first external cache directory once, keeps it in a
 * static field and returns that same value on later calls.
 */
package com.netease.ntunisdk.picedit.common.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class PicEditCacheUtil {

    private static final String TAG = "PicEditCacheUtil";
    private static volatile String cacheDirPath = null;

    /**
     * If no directory is available, the result is the empty string; this includes a null entry
     * from getExternalCacheDirs, whose getAbsolutePath call throws and is swallowed. Because that
     * empty string is not null, later calls return it without trying again.
     */
    public static String getCacheDirPath(Context context) {
        if (cacheDirPath == null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    File[] externalCacheDirs = context.getExternalCacheDirs();
                    if (externalCacheDirs.length > 0) {
                        cacheDirPath = externalCacheDirs[0].getAbsolutePath();
                    }
                } else {
                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null) {
                        cacheDirPath = externalCacheDir.getAbsolutePath();
                    }
                }
            } catch (Exception e) {
            }
        }
        if (cacheDirPath == null) {
            cacheDirPath = "";
        }

        return cacheDirPath;
    }
}
