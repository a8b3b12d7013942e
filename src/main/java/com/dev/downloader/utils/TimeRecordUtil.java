/*
 * Measures elapsed time per key: mark stores the current time, and get or print later reports the
 * time since then. Reading removes the mark, so a second read gives None.
 */
package com.dev.downloader.utils;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class TimeRecordUtil {

    private static final String TAG = "TimeRecord";
    private static final ConcurrentHashMap<Object, Long> timeMap = new ConcurrentHashMap<Object, Long>();

    public static void mark(Object key){
        timeMap.put(key, System.currentTimeMillis());
    }

    public static void markIfNotExist(Object key){
        if(! timeMap.containsKey(key)){
            mark(key);
        }
    }
    public static String get(Object key){
        long consumedMilSec = getConsumedMilSec(key);
        if(consumedMilSec < 0){
            return "None";
        }
        // Up to 10 seconds shows milliseconds, above that whole seconds: 12345 gives 12s, and
        // 10000 gives 10000ms.
        return consumedMilSec > (10*1000) ? (consumedMilSec/1000)+"s" : consumedMilSec+"ms";
    }

    public static long getConsumedMilSec(Object key, boolean isRemove){
        // Returns -1 for a null key or one never marked; isRemove false reads the mark and keeps
        // it.
        if(key == null){return -1L;}
        Long old = isRemove ? timeMap.remove(key) : timeMap.get(key);
        if(old == null){return -1L;}
        return System.currentTimeMillis() - old;
    }

    public static long getConsumedMilSec(Object key){
        return getConsumedMilSec(key, true);
    }

    public static void print(Object key) {
        print(key, null);
    }

    public static void print(Object key, String remark) {
        if(TextUtils.isEmpty(remark)) {
            LogUtil.i(TAG, key + " consume: " + get(key));
        }else {
            LogUtil.i(TAG, key + " " + remark + ": " + get(key));
        }
    }

}
