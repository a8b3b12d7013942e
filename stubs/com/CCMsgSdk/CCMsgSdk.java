package com.CCMsgSdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the CC live-room message SDK: a plain stand-in with no message server. control
 * is logged and accepted (0); no message ever arrives, so fetchMessage gives an empty list.
 */
public class CCMsgSdk {
    private static CCMsgSdk sInstance = null;

    public static synchronized CCMsgSdk shareInstance() {
        if (sInstance == null) {
            sInstance = new CCMsgSdk();
        }
        return sInstance;
    }

    public int control(String command, int subSid) {
        Log.i("CCMsgSdk", "control " + command + "," + subSid);
        return 0;
    }

    public List<String> fetchMessage() {
        return new ArrayList<>();
    }
}
