/*
 * Connects the ngplugin text service to the UniSDK channel framework as a secondary channel with
 * payment turned off. During init it picks a text-server area flag, checking in order for a debug
 * marker file, a "netease_global" channel name, a "netease" channel name, and otherwise the
 * ReleaseArea property. A non-empty DYNAMIC_TEXT_DOMAIN property overrides that choice. The flag
 * goes to PluginManager before init reports success. extendFunc forwards JSON "updateConfig" calls
 * to PluginManager, while the login, payment and account methods do nothing or return null.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgplugin extends SdkBase {

    private static final String TAG = "UniSDK Ngplugin";
    private static final String CHANNEL = "channel_ngplugin";
    private static final String DYNAMIC_TEXT_DOMAIN = "DYNAMIC_TEXT_DOMAIN"; // 用于确定文本服务节点


    public SdkNgplugin(Context context){
        super(context);
        // Set in the constructor so the flags are in place before any caller reaches init.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void init(OnFinishInitListener oninit) {
        String area;
        boolean selfDebugMode = isDebug();
        UniSdkUtils.d(TAG, "selfDebugMode: " + selfDebugMode);

        String currentChannel = SdkMgr.getInst().getChannel();
        String specifyArea = SdkMgr.getInst().getPropStr(DYNAMIC_TEXT_DOMAIN, "");
        if (selfDebugMode) {
            area = "10";
            PluginLogger.setDebug(true);
        } else if (currentChannel.contains("netease_global")) {
            area = "9";
        } else if (currentChannel.contains("netease")) {
            area = "8";
        } else {
            area = SdkMgr.getInst().getPropStr("ReleaseArea");
        }
        // 显式配置的文本服务节点优先
        if (!TextUtils.isEmpty(specifyArea)) {
            area = specifyArea;
        }
        PluginManager.setTextServerFlag(area);
        UniSdkUtils.d(TAG, "set ngplugin server flag: " + area);
        // Init always reports code 0, since no step here can signal failure.
        oninit.finishInit(0);
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void extendFunc(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // optString returns an empty string for a missing key, so a call without methodId or
            // with an unknown one does nothing.
            String methodID = jsonObject.optString("methodId");
            UniSdkUtils.i(TAG, "extendFunc:" + methodID);
            if ("updateConfig".equals(methodID)) {
                PluginManager.updateConfig(jsonObject);
            }
        } catch (JSONException e) {
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
        } catch (NullPointerException e) {
            UniSdkUtils.d(TAG, "extendFunc NullPointerException:" + e.getMessage());
        }
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    @Override
    public String getLoginSession() {
        return null;
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    /**
     * Returns true only when external storage is mounted and the marker file debug_log exists
     * under .data/ntUniSDK/ngplugin, and any exception counts as false.
     */
    private static boolean isDebug() {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".data" +
                        File.separator + "ntUniSDK" + File.separator + "ngplugin" + File.separator + "debug_log";
                return new File(filePath).exists();
            }
        } catch (Exception ignore) {
        }
        return false;
    }
}
