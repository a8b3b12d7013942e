/*
 * Thin wrapper over one private SharedPreferences file named after this class. init must run
 * before append or getString; otherwise they log an error and either do nothing or return the
 * default.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SpUtil {

    private static final String NAME = SpUtil.class.getName();
    private static SharedPreferences sp;

    public static void init(Context ctx){
        // Only the first init binds the preferences; later calls keep the first file.
        if(sp == null) {
            sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * 支持一次性添加多个键值对，形如： key1, value1, key2, value2, key3, value3
     */
    public static void append(String ... kvs){
        if(sp == null){
            LogUtil.e(NAME, "not init");
            return;
        }
        if(kvs == null || kvs.length <= 0){
            LogUtil.e(NAME, "invalid pass params kvs");
            return;
        }
        // Arguments alternate key, value: a null value removes the key, a pair with an empty key
        // is skipped, and an unpaired trailing key is ignored. All changes are written together by
        // commit, which blocks until they are stored. For example, append("a", "1", "b", null)
        // sets a and removes b.
        SharedPreferences.Editor edt = sp.edit();
        boolean isKey = true;
        String key = null;
        for(String kv : kvs){
            if(isKey) {
                key = kv;
            }else {
                if(TextUtils.isEmpty(key)) {
                }else {
                    if (kv == null) {
                        edt.remove(key);
                    } else {
                        edt.putString(key, kv);
                    }
                }
            }
            isKey = !isKey;
        }
        edt.commit();

    }

    public static String getString(String key, String defaultVal){
        if(sp == null){
            LogUtil.e(NAME, "not init");
            return defaultVal;
        }
        if(TextUtils.isEmpty(key)){
            LogUtil.e(NAME, "invalid pass params key");
            return defaultVal;
        }
        return sp.getString(key, defaultVal);
    }

}
