/* Stand-in for the UniSDK framework (not available here): the base of the channel modules. One prop store is shared
 * by all; ntExtendFunc routes a game call to the module named by "channel", or to every module when it names none,
 * and extendFuncCall hands a reply to the game's listener. */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    private static final Map<String, String> props = new HashMap<>();
    private static OnExtendFuncListener extendFuncListener;
    private final Map<String, Boolean> features = new HashMap<>();
    protected Context myCtx;

    public SdkBase(Context context) {
        myCtx = context;
    }

    public abstract void init(OnFinishInitListener listener);

    public abstract String getChannel();

    public void login() {
    }

    public void logout() {
    }

    public void openManager() {
    }

    public void checkOrder(OrderInfo orderInfo) {
    }

    public void upLoadUserInfo() {
    }

    public String getLoginUid() {
        return null;
    }

    public String getLoginSession() {
        return null;
    }

    public String getSDKVersion() {
        return getUniSDKVersion();
    }

    protected String getUniSDKVersion() {
        return SdkMgr.getBaseVersion();
    }

    public void extendFunc(String json) {
    }

    public void extendFunc(String json, Object... objs) {
        extendFunc(json);
    }

    public void ntExtendFunc(String json) {
        ntExtendFunc(json, new Object[0]);
    }

    /** objs (e.g. the caller's Activity) go on to the module's extendFunc(json, objs). */
    public void ntExtendFunc(String json, Object... objs) {
        String channel, methodId;
        try {
            JSONObject obj = new JSONObject(json);
            channel = obj.optString("channel");
            methodId = obj.optString("methodId");
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "ntExtendFunc refused, not JSON: " + json);
            return;
        }
        if (methodId.isEmpty()) {
            UniSdkUtils.w(TAG, "ntExtendFunc refused, no methodId: " + json);
            return;
        }
        if (channel.isEmpty()) {
            for (SdkBase module : SdkMgr.modules.values()) {
                send(module, json, objs);
            }
            return;
        }
        if (PermissionKit.CHANNEL.equals(channel)) {
            PermissionKit.request(json, objs.length > 0 && objs[0] instanceof Context ? (Context) objs[0] : myCtx);
            return;
        }
        SdkBase module = SdkMgr.modules.get(channel);
        if (module == null) {
            UniSdkUtils.w(TAG, "ntExtendFunc refused, no module for channel " + channel);
            return;
        }
        send(module, json, objs);
    }

    private static void send(SdkBase module, String json, Object... objs) {
        if (objs.length == 0) {
            module.extendFunc(json);
        } else {
            module.extendFunc(json, objs);
        }
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        extendFuncListener = listener;
    }

    public void extendFuncCall(String json) {
        UniSdkUtils.i(TAG, "extendFuncCall: " + json);
        if (extendFuncListener != null) {
            extendFuncListener.onExtendFuncCall(json);
        }
    }

    public String getPropStr(String key) {
        return props.get(key);
    }

    public String getPropStr(String key, String def) {
        String value = props.get(key);
        return value == null ? def : value;
    }

    public int getPropInt(String key, int def) {
        try {
            return Integer.parseInt(props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setPropStr(String key, String value) {
        props.put(key, value);
    }

    public void setPropInt(String key, int value) {
        props.put(key, String.valueOf(value));
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    public void setFeature(String key, boolean value) {
        features.put(key, value);
    }

    public boolean hasFeature(String key) {
        return Boolean.TRUE.equals(features.get(key));
    }

    public Map<String, SdkBase> getAllSdkInstMap() {
        return SdkMgr.modules;
    }

    public void sdkBaseRunOnUiThread(Runnable runnable) {
        if (myCtx instanceof Activity) {
            ((Activity) myCtx).runOnUiThread(runnable);
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    // Social calls a module answers: the results go to the log, where the game's listeners would get them.
    public void queryMyAccount() {
    }

    public void queryFriendList() {
    }

    public void queryFriendListInGame() {
    }

    public void queryAvailablesInvitees() {
    }

    public void share(ShareInfo shareInfo) {
    }

    public void queryMyAccountFinished(AccountInfo accountInfo) {
        UniSdkUtils.i(TAG, "queryMyAccountFinished: " + accountInfo);
    }

    public void queryFriendListFinished(List<AccountInfo> friends) {
        UniSdkUtils.i(TAG, "queryFriendListFinished: " + friends);
    }

    public void queryFriendListInGameFinished(List<AccountInfo> friends) {
        UniSdkUtils.i(TAG, "queryFriendListInGameFinished: " + friends);
    }

    public void shareFinished(boolean success) {
        UniSdkUtils.i(TAG, "shareFinished: " + success);
    }

    public void saveClientLog(OrderInfo orderInfo, String json) {
        UniSdkUtils.i(TAG, "clientLog: " + json);
    }

    public String getDeviceId() {
        return Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppChannel() {
        return getPropStr("APP_CHANNEL");
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void exit() {
    }
}
