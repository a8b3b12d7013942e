/*
 * Resolves a country code once and caches it in static fields: first from the "country" field of
 * the JF_AIM_INFO JSON property, otherwise from the first system locale. getUnisdkCountry then
 * maps that code through the "unisdk_country_codes" string-array resource and caches the first
 * match. Nothing here clears either cache, so once a non-empty value is stored, later calls return
 * it without looking again.
 */
package com.netease.ntunisdk.base.function;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;

import java.util.Locale;

import org.json.JSONObject;

/**
 * @Description: 获取国家码工具类
 */
public final class CountryUtils {

    /**
     * An empty or null value means not yet resolved, so getCountryCode retries both sources on
     * every call until one gives a non-empty code.
     */
    private static String countryCode; // 简化版国家码：保存SDK原本获取的国家码
    private static String mappedCode; // 简化版国家码：存储从unisdk_country_codes.xml中读取的转换后的国家码，以countryCode作为key从数组中读取

    private CountryUtils() {
    }

    /**
     * 获取国家码
     * 优先取JF_AIM_INFO中的country，否则通过系统语言区域获取
     * @return country code
     */
    @SuppressWarnings("deprecation")
    public static String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = getCountryFromAimInfo();
        }
        // Reached when the aim info is absent, is not JSON, or has no country; optString returns
        // an empty string for a missing key, which isEmpty treats like null.
        if (TextUtils.isEmpty(countryCode)) {
            Locale locale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            // getCountry can return an empty string, for example for a locale with only a
            // language, in which case the lookup repeats on the next call.
            countryCode = (null != locale) ? locale.getCountry() : null;
        }
        return countryCode;
    }

    private static String getCountryFromAimInfo() {
        String aimInfo = SdkMgr.getInst().getPropStr("JF_AIM_INFO");
        // A null or malformed property makes the JSONObject constructor throw; the exception is
        // swallowed and null is returned.
        try {
            JSONObject json = new JSONObject(aimInfo);
            return json.optString("country");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取转换后的国家码
     * 从unisdk_country_codes.xml中取
     * @return new country code
     */
    public static String getUnisdkCountry(Context context) {
        String countryCode = getCountryCode();
        if (!TextUtils.isEmpty(countryCode)) { // 有sdk原本获取的国家码
            if (TextUtils.isEmpty(mappedCode)) { // 无unisdk转换后的国家码
                // 读unisdk_country_codes
                int idRawArray = context.getResources().getIdentifier("unisdk_country_codes", "array", context.getPackageName());
                // getIdentifier returns 0 when the app has no such array, so the method returns
                // null without caching anything.
                if (idRawArray > 0) {
                    String[] strArray = context.getResources().getStringArray(idRawArray);
                    for (String s_tmp : strArray) {
                        // Each entry is read as "mapped,source": parts[1] is trimmed and compared
                        // with the cached code, and parts[0] is stored as is. For example, entry
                        // "AA, BB" with country code "BB" caches "AA".
                        String[] parts = s_tmp.split(",");
                        String fromCountry = parts[1].trim();
                        if (fromCountry.equals(countryCode)) {
                            mappedCode = parts[0];
                            break;
                        }
                    }
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
        // If no entry matches, mappedCode stays null, so null is returned and the resource is
        // scanned again on the next call.
        return mappedCode;
    }
}
