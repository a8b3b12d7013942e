/*
 * Relays JSON notification strings to one static record callback, and does nothing while none is
 * set.
 */
package com.netease.cc.utils;

import com.netease.cc.ICCRecord;

public class EventCallback {

    public static ICCRecord.CCGameRecordCallback recordCallback;


    public static void onJsonNotifyCallback(String s)
    {
        // Copying the field to a local first means a concurrent reset to null cannot slip in
        // between the null check and the call.
        ICCRecord.CCGameRecordCallback callback = recordCallback;
        if (callback != null)
            callback.JsonCallback(s);
    }


}
