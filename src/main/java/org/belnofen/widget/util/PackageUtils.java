/*
 * Finds the intent filter data (scheme, path, host) declared for one activity of an installed app
 * and returns it as a JSON array string, caching the answer in SharedPreferences. The APK is
 * parsed through the platform's hidden PackageParser class by reflection. The reflection helpers
 * print an exception and return null on failure, so a failed step surfaces as an exception in
 * getDeeplink, which catches it and returns null.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    private static final String DEEPLINK_CACHE = "[widget_sdk]deeplink";

    /**
     * "-1" marks a value never computed, while "" records a lookup that found nothing, so an empty
     * result is stored and not retried. Both return null. The value is kept under the single key
     * "deeplink", so once stored it is returned for any packageName and activityName.
     */
    public static String getCachedDeeplink(Context context, String packageName, String activityName) {
        SharedPreferences pref = context.getSharedPreferences(DEEPLINK_CACHE, Context.MODE_PRIVATE);
        String val = pref.getString("deeplink", "-1");
        if (val.equals("-1")) {
            val = getDeeplink(context, packageName, activityName);
            if (val == null) {
                val = "";
            }
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("deeplink", val);
            edit.apply();
        }
        return (val.isEmpty() || val.equals("-1")) ? null : val;
    }

    private static String getDeeplink(Context context, String packageName, String activityName) {
        try {
            PackageManager manager = context.getPackageManager();
            // Throws NameNotFoundException for a package that is not installed; the catch below
            // turns that into a null result.
            ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);
            if (applicationInfo.sourceDir != null) {
                File sourceFile = new File(applicationInfo.sourceDir);
                Class<?> packageParserType = Class.forName("android.content.pm.PackageParser");
                // Null parameter types select the public no-argument constructor.
                Object packageParser = newInstance(packageParserType, null, null);
                // Flags 0 parses the APK at sourceDir with no extra options.
                Object packageObj = invokeMethod(packageParser, "parsePackage", new Class<?>[]{File.class, int.class}, new Object[]{sourceFile, 0});
                List<Object> activityInfoList = (ArrayList<Object>)readField(packageObj, "activities");

                List<JSONObject> deeplinkList = new ArrayList<>();
                for (Object activityInfo : activityInfoList) {
                    String className =  (String)readField(activityInfo, "className");
                    // Matches the fully qualified class name exactly.
                    if (activityName.equals(className)) {
                        ArrayList<IntentFilter> intents = (ArrayList<IntentFilter>)readField(activityInfo, "intents");
                        for (IntentFilter intentFilter : intents) {
                            JSONObject deeplink = new JSONObject();
                            // put replaces the earlier value under the same key, so a filter with
                            // schemes "http" then "https" keeps only "https"; paths and hosts
                            // behave the same way.
                            for (int i = 0; i < intentFilter.countDataSchemes(); i++) {
                                deeplink.put("scheme", intentFilter.getDataScheme(i));
                            }

                            for (int i = 0; i < intentFilter.countDataPaths(); i++) {
                                // Only the pattern text is kept, under "pathPrefix", whatever the
                                // matcher's match type is.
                                deeplink.put("pathPrefix", intentFilter.getDataPath(i).getPath());
                            }

                            for (int i = 0; i < intentFilter.countDataAuthorities(); i++) {
                                deeplink.put("host", intentFilter.getDataAuthority(i).getHost());
                            }

                            // A filter with no data entries still adds an empty object.
                            deeplinkList.add(deeplink);
                        }
                    }
                }
                // An activity that was not found, or that has no filters, gives null rather than
                // "[]".
                if (!deeplinkList.isEmpty()) {
                    return JSONObject.toJSONString(deeplinkList);
                }
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "getDeepLink failed:" + e);
        }
        return null;
    }

    private static Object newInstance(Class<?> clazz, Class<?>[] parmeterTypes, Object[] parmeterValues) {
        Object object = null;
        try {
            if (parmeterTypes == null) {
                // getConstructor finds only public constructors; a null array means no parameters.
                Constructor<?> constructor = clazz.getConstructor((Class<?>[]) null);
                constructor.setAccessible(true);
                object = constructor.newInstance((Object[]) null);
            }
            else {
                Constructor<?> constructor = clazz.getConstructor(parmeterTypes);
                constructor.setAccessible(true);
                object = constructor.newInstance(parmeterValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    private static Object readField(Object obj, String fieldName) {
        Object result = null;
        try {
            // getField looks up only public fields, inherited ones included.
            Field field = obj.getClass().getField(fieldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterType, Object[] parameterValues) {
        Method method = null;
        try {
            // getMethod looks up only public methods, inherited ones included, with exactly these
            // parameter types.
            method = obj.getClass().getMethod(methodName, parameterType);
            method.setAccessible(true);
            return method.invoke(obj, parameterValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
