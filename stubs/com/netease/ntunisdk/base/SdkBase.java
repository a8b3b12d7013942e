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

import com.netease.ntunisdk.base.function.ExtendFunc;
import com.netease.ntunisdk.base.function.ExtendResponse;
import com.netease.ntunisdk.base.model.JsonContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SdkBase {
    private static final String TAG = "UniSDK Base";
    private static final Map<String, String> props = new HashMap<>();
    private static OnExtendFuncListener extendFuncListener;
    private static OnExtendFuncByteListener extendFuncByteListener;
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

    /** The version of the module for channel, this base's own for its channel; null for no such module. */
    public String getSDKVersion(String channel) {
        SdkBase module = getChannel().equals(channel) ? this : SdkMgr.modules.get(channel);
        return module == null ? null : module.getSDKVersion();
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
        JSONObject obj;
        try {
            obj = new JSONObject(json);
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
            if (ExtendFunc.extendFuncForInner(this, myCtx, methodId, obj)
                    || objs.length > 0 && ExtendFunc.extendFuncForInner(this, myCtx, methodId, obj, objs)) {
                return;
            }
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

    public void setExtendFuncByteListener(OnExtendFuncByteListener listener) {
        extendFuncByteListener = listener;
    }

    public void extendFuncByteCall(String json, byte[] bytes, int length) {
        UniSdkUtils.i(TAG, "extendFuncByteCall: " + json + ", " + length + " bytes");
        if (extendFuncByteListener != null) {
            extendFuncByteListener.onExtendFuncByteCall(json, bytes, length);
        }
    }

    /** A base-internal call: to the module of its "channel", or answered "no such method" through its context. */
    public void internalExtendFunc(JsonContext ctx) {
        SdkBase module = ctx.json == null ? null : SdkMgr.modules.get(ctx.json.optString("channel"));
        if (module == null) {
            onInternalExtendFuncCall(ExtendResponse.formatResult(ctx, ExtendResponse.ExtendCode.NO_EXIST_METHOD));
        } else if (ctx.extraData != null) {
            module.extendFunc(ctx.originJson, ctx.extraData);
        } else {
            module.extendFunc(ctx.originJson);
        }
    }

    /** The reply to a base-internal call goes to the callback of its context. */
    public void onInternalExtendFuncCall(JsonContext ctx) {
        ctx.doCb();
    }

    /** A channel's login result: through the login plugins when one is registered, else straight to the game. */
    public void loginDone(int code) {
        if (getPropInt("LOGIN_PLUGIN_PRIORITY", 0) > 0) {
            try {
                SdkMgr.getInst().ntExtendFunc(new JSONObject().put("methodId", "loginPlugin")
                        .put("loginDoneCode", code).toString());
            } catch (JSONException e) {
                UniSdkUtils.e(TAG, e.toString());
            }
        } else {
            jfCheckRealNameDone(code);
        }
    }

    /** The end of the login checks: the result the game gets. */
    public void jfCheckRealNameDone(int code) {
        UniSdkUtils.i(TAG, "login done: " + code);
    }

    public void resetCommonProp() {
        setPropInt("LOGIN_STAT", 0);
        props.remove("UIN");
        props.remove("SESSION");
    }

    /** There is no payment channel here, so an order is never set up. */
    public void continueOrderSetting(OrderInfo orderInfo, boolean autoRegProduct) {
        UniSdkUtils.w(TAG, "continueOrderSetting: no payment channel");
    }

    public String getUdid() {
        return UniSdkUtils.getDeviceUDID(myCtx);
    }

    /** The channel that takes this share in place of the login channel; "" for none. */
    protected String specialShareChannel(ShareInfo info) {
        return "";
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
