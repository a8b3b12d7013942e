package com.netease.cc.cclivedatasdk;

import android.util.Log;

/**
 * Stands in for the CC live-data SDK: a plain stand-in with no live-data server. control is
 * logged and accepted (0); no data ever arrives, so getData gives null.
 */
public class CCLiveDataSdk {

    public static int control(String param) {
        Log.i("CCLiveDataSdk", "control " + param);
        return 0;
    }

    public static String getData() {
        return null;
    }
}
