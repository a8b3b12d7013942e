/*
 * Gathers device, network and SDK details for reports through ModulesManager.extendFunc calls to
 * the deviceInfo module, each naming a method id in a JSON string. It also caches the issuer
 * domain used to rewrite URLs, reads the EB flag once from a bundled config asset, and gives a
 * Unix time in seconds.
 */
package com.dev.downloader.utils;

import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.dev.downloader.model.ReportInfo;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.ApiRequestUtil;
import com.netease.ntunisdk.modules.api.ModulesManager;

import java.io.InputStream;

import org.json.JSONObject;

public class UniBaseUtil {
    private static final String TAG = UniBaseUtil.class.getSimpleName();
    private static String issuerUrl = null;

    public static String getTransId(){
        String result = ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getTransId\"}");
        return result;
    }

    public static String getNetworkInfoJson() {
        String result = ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getNetworkInfoJson\"}");
        return result;
    }

    /**
     * Uses the downloader-specific query first, and falls back to the general one when that
     * returns empty or text containing unknow.
     */
    public static String getNetworkType(){
        String network = ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getNetworkType4Downloader\"}");
        if (TextUtils.isEmpty(network) || network.contains("unknow")) {
            network = ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getNetworkType\"}");
        }
        return network;
    }

    public static String getUDID(){
        return ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getUDID\"}");
    }

    public static String getIssueDomain(){
        // The first result is cached, with null stored as an empty string, so the module is asked
        // only once even when it has no domain.
        if (issuerUrl != null) {
            return issuerUrl;
        }
        issuerUrl = ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getIssuerDomain\"}");
        if (issuerUrl == null) {
            issuerUrl = "";
        }
        return issuerUrl;
    }


    /**
     * Returns the URL as given when it or the domain is empty; otherwise every occurrence of
     * publisher.example is replaced by the domain.
     */
    public static String getIssuerUrl(String url){
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String domain = getIssueDomain();
        if (TextUtils.isEmpty(domain)) {
            return url;
        }
        return url.replace("publisher.example", domain);
    }

    /**
     * Fills the device and environment fields of a report. Each try block stands alone, so a
     * failure leaves only the later fields of that block unset; for example, if getTransId throws,
     * udid and network_isp are not set.
     */
    public static void setOnStart(ReportInfo info){
        if (info == null) {
            return;
        }
        info.os_name = ("android");
        info.mobile_type = (Build.MODEL);
        info.mobile_brand = (Build.BRAND);
        info.mobile_manufacturer = (Build.MANUFACTURER);
        info.os_ver = (Build.VERSION.RELEASE);

        try {
            info.transid = (getTransId());
            info.udid = (ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getUDID\"}"));
            info.network_isp = ("LawNotPermitted");
        } catch (Exception ex) {
        }
        info.network = (getNetworkType());
        info.timezone = (ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getTimeZone\"}"));
        info.areazone = (ModulesManager.getInst().extendFunc("orbit3.10.7", "deviceInfo", "{\"methodId\":\"getAreaZone\"}"));
        info.udt_ver = ("3.10.7");
        try {
            info.unisdk_ver = (SdkMgr.getBaseVersion());
            info.app_channel = (SdkMgr.getInst().getAppChannel());
        }catch (Throwable e) {
            LogUtil.w(TAG, ""+e);
        }
        try{
            // If ContextRef holds no context or getExternalFilesDir returns null, the throw is
            // caught and logged, and the later fields of this block stay unset.
            info.bundleid = (ContextRef.getInstance(null).get().getPackageName());
            info.appExtPath = (ContextRef.getInstance(null).get().getExternalFilesDir(null).getPath());
            info.is_mumu = (TextUtils.equals(Build.ID, "V417IR"));
        }catch (Throwable e) {
            LogUtil.w(TAG, ""+e);
        }
    }

    /**
     * Prefers the SDK's timestamp and falls back to the device clock, treating both as
     * milliseconds and dividing by 1000; the int cast holds seconds.
     */
    public static int getUniBaseTimeInUnix(){
        long timeInUnix;
        try {
            timeInUnix = ApiRequestUtil.generateTimestamp();
        } catch (Exception ex) {
            timeInUnix = System.currentTimeMillis();
        }
        return (int)(timeInUnix/1000);
    }

    public static boolean isUniSdkDebugOn() {
        boolean isOn = false;
        try {
            isOn = UniSdkUtils.isDebug;
        }catch (Throwable e){
            LogUtil.w(TAG, ""+e);
        }
        return isOn;
    }


    private static boolean readEB = false;
    private static boolean isUniEB = false;
    /**
     * readEB is set before reading, so the asset is parsed at most once per process even if
     * reading fails. Without a context nothing is marked, so a later call tries again.
     */
    private static void readUniEB(){
        ContextRef ctx = ContextRef.getInstance(null);
        if(readEB || ctx == null || ctx.get() == null) {
            return;
        }

        AssetManager am = ctx.get().getAssets();
        readEB = true;
        InputStream stream = null;
        try{
            // ntunisdk_config is tried first, and ntunisdk.cfg only if it cannot be opened.
            stream = am.open("ntunisdk_config", AssetManager.ACCESS_BUFFER);
        }catch (Exception e) {
            LogUtil.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }
        if(stream == null) {
            try{
                stream = am.open("ntunisdk.cfg", AssetManager.ACCESS_BUFFER);
            } catch (Exception e) {
                LogUtil.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
            }
        }
        try {
            // available() is taken as the full length of this buffered asset, which is read in one
            // call. EB is on only when the JSON field EB equals the string 1; any read or parse
            // error leaves it false.
            int len = stream.available();
            if (len != 0) {
                byte[] buf = new byte[len];
                stream.read(buf);
                String config = new String(buf, "UTF-8");
                JSONObject json = new JSONObject(config);
                isUniEB = TextUtils.equals("1", json.optString("EB"));
            }
        }catch (Exception e){
            LogUtil.i(TAG, "read cfg config error");
        }finally {
            if(stream != null) {
                Untitles.closeInputStream(stream);
            }
        }
    }

    /**
     * Triggers the one-time read on first use and then returns the cached flag.
     */
    public static boolean isEB() {
        readUniEB();
        return isUniEB;
    }
}
