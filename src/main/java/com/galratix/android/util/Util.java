/*
 * Static helpers with no state of their own: rewriting API URLs onto a server named by a system
 * property, listing which of the app's own activities resolve an Intent, building SHA-1 hex keys,
 * and turning org.json trees into plain Maps and Lists. The two JSON converters call each other
 * recursively, so nesting of any depth becomes nested Map and List values. createUserHash depends
 * on the clock, so its result changes from second to second.
 */
package com.galratix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility.
 *
 */
public final class Util {

    /**
     * API サーバーを差し替える Java システムプロパティ (scheme://host:port). 未設定なら URL はそのまま.
     */
    public static final String SERVER_URL_PROPERTY = "galratix.server.url";

    /**
     * コンストラクタ.
     */
    private Util() {
    }

    /**
     * {@link #SERVER_URL_PROPERTY} が設定されていれば、URL のスキームとホストをそのサーバーに置き換えます.
     * @param url API の URL
     * @return パスとクエリはそのままの URL
     */
    public static String toServerURL(final String url) {
        // System.getProperty gives null when SERVER_URL_PROPERTY is unset; that or a null url
        // returns url unchanged.
        String server = System.getProperty(SERVER_URL_PROPERTY);
        if (server == null || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Scheme, authority and any fragment come from the property value, while its own path and
        // query are replaced by the encoded path and query of url, so url's host and port are
        // dropped. Encoded forms are copied, so percent-escapes are not decoded again.
        return Uri.parse(server).buildUpon().encodedPath(uri.getEncodedPath()).encodedQuery(uri.getEncodedQuery()).build().toString();
    }

    /**
     * 指定されたActivity が AndroidManifest に定義されているかどうか
     * チェックする処理.
     * @param context Context
     * @param targetIntent ExplicitIntent として遷移する先のActivity のIntent
     * @param activity 対象 Activity の Class
     * @return true: 定義あり, false: 定義なし
     */
    // CHECKSTYLE:OFF
    public static boolean isDefinedSpecifiedActivityInManifest(final Context context, final Intent targetIntent, final Class<? extends Activity> activity) {
        // CHECKSTYLE:ON
        boolean ret = false;
        if (context == null || targetIntent == null || activity == null) {
            return ret;
        }

        PackageManager packageManager = context.getPackageManager();
        String targetPackage = context.getPackageName();

        // Lists every activity of any installed package that can handle targetIntent; the loop
        // keeps only those in the caller's own package.
        List<ResolveInfo> intents = packageManager.queryIntentActivities
                (
                		targetIntent, 
                		PackageManager.GET_RESOLVED_FILTER
                );

        if (intents != null) {
            for (ResolveInfo info : intents) {
                if (info == null) {
                    continue;
                }
                ActivityInfo actInfo = info.activityInfo;
                String pkg = (actInfo == null) ? null : actInfo.applicationInfo.packageName;
                if (targetPackage.equals(pkg)) {
                    // ActivityName
                    String actName = activity.getName();
                    String target = actName;
                    // The activity must match the fully qualified name from activity.getName();
                    // the first match ends the loop with true, and false is returned otherwise.
                    String cand = (actInfo == null) ? "" : actInfo.name;
                    if (target.equals(cand)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 指定した Intent が定義されている Activity クラス名のリストを返す.
     * @param context Context
     * @param targetIntent ExplicitIntent として遷移する先のActivity のIntent
     * @return 指定した Intent が定義されている Activity クラス名のリスト
     */
    public static List<String> getSpecifiedActivityInManifest(final Context context, final Intent targetIntent) {
        // Never null: null arguments or no match in the caller's own package give an empty list,
        // and the order follows queryIntentActivities.
        List<String> ret = new ArrayList<String>();
        if (context == null || targetIntent == null) {
            return ret;
        }

        PackageManager packageManager = context.getPackageManager();
        String targetPackage = context.getPackageName();

        List<ResolveInfo> intents = packageManager.queryIntentActivities(
                targetIntent, PackageManager.GET_RESOLVED_FILTER);

        if (intents != null) {
            for (ResolveInfo info : intents) {
                if (info == null) {
                    continue;
                }
                ActivityInfo actInfo = info.activityInfo;
                String pkg = (actInfo == null) ? null : actInfo.applicationInfo.packageName;
                if (targetPackage.equals(pkg)) {

                    ret.add(actInfo.name);
                }
            }
        }
        return ret;
    }

    /**
     * ユーザー一時キー生成.
     * @param sesId セッションID
     * @return ユーザー一時キー
     */
    @SuppressLint("SimpleDateFormat")
    public static String createUserHash(final String sesId) {
    	Date date = new Date();
    	// kk is the hour of day from 1 to 24, and the pattern has no separators, so the suffix is
    	// 14 digits at one-second resolution. Two calls with the same sesId within one second give
    	// the same key. A null sesId is joined as the text "null".
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
    	String str =  sesId + sdf.format(date);
    	
    	String ret = "";
    	// getHash catches NoSuchAlgorithmException itself and returns "", so the result is either
    	// a 40-character hex string or empty.
    	try {
    	    ret = getHash(str);
    	} catch (Exception e) {
    	    e.printStackTrace();
    	}
    	return ret;
    }

    /**
     * SHA-1ハッシュの取得.
     * @param src ハッシュ元文字列
     * @return SHA-1ハッシュ
     */
    public static String getHash(final String src) {
        String ret = "";
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset. A null src throws NullPointerException,
            // which this method does not catch.
            sha.update(src.getBytes());
            byte[] b = sha.digest();
            // Each signed byte is widened to int, moved into 0–255 and written as two lowercase
            // hex digits. For example, byte -1 becomes 255 and "ff", and byte 10 is padded to
            // "0a". Twenty digest bytes give 40 characters.
            for (int i : b) {
                if (0 > i) {
                    i += 256;
                }
                if (16 > i) {
                    ret += "0";
                }
                ret += Integer.toString(i, 16);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    public static Map<String, Object> convertJsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        // get returns JSONObject.NULL for a JSON null, and that object is stored rather than Java
        // null. HashMap does not keep the source key order.
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            // Strings, numbers and booleans are stored exactly as get returns them.
            if (value instanceof JSONObject) {
                value = convertJsonToMap((JSONObject) value);
            }
            else if (value instanceof JSONArray) {
                value = convertJsonArrayToList((JSONArray) value);
            }
            map.put(key, value);
        }
        return map;
    }

    public static List<Object> convertJsonArrayToList(JSONArray jArray) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        // Elements keep their index order, and an empty array gives an empty list.
        for(int i=0; i < jArray.length(); i++) {
            Object value = jArray.get(i);
            if (value instanceof JSONObject) {
                value = convertJsonToMap((JSONObject) value);
            }
            else if(value instanceof JSONArray) {
                value = convertJsonArrayToList((JSONArray) value);
            }
            list.add(value);
        }
        return list;
    }
}
