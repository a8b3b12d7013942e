/*
 * Routes JSON extension calls, resume events and activity results to the ExtendFuncManager
 * singleton, passing this instance and its context each time. init sets up that manager and turns
 * on the share feature, so it has to run before the other calls reach the manager. Login is
 * simulated locally: fixed UIN and SESSION strings are stored, LOGIN_STAT is set and loginDone(0)
 * is reported. Requests naming another channel are ignored, and a JSONException can produce an
 * UNKNOWN_ERROR reply.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.ngbillingassistant.ExtendCode;
import com.netease.ntunisdk.ngbillingassistant.ExtendFuncManager;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkNgBillingAssistant extends SdkBase {

    private static final String TAG = "SdkNgBillingAssistant";
    private static final String SDK_VERSION = "1.0.3";
    private static final String CHANNEL = "ngbilling_assistant";

    public SdkNgBillingAssistant(Context context) {
        super(context);
        // Secondary, payment-free mode is marked with int properties set to 1 here, not with
        // setFeature.
        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(OnFinishInitListener onfinishinitlistener) {
        // The share feature is turned on in init, not in the constructor.
        setFeature("FEATURE_HAS_SHARE",true);
        UniSdkUtils.d(TAG, "init...");
        ExtendFuncManager.getInstance().init(this);
        onfinishinitlistener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void sdkOnRestart() {

    }

    @Override
    public void sdkOnResume() {
        // Each resume is forwarded with this instance and the current context.
        ExtendFuncManager.getInstance().onResume(this, myCtx);
    }

    @Override
    protected String getUniSDKVersion() {
        return "" + getSDKVersion();
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void openManager() {

    }

    @Override
    public void login() {
        // Login always succeeds with fixed values: UIN becomes "SdkNgBillingAssistantUid" and
        // SESSION becomes "SdkNgBillingAssistantSession", then LOGIN_STAT is set to 1 and
        // loginDone(0) is called.
        setPropStr("UIN", TAG + "Uid");
        setPropStr("SESSION", TAG + "Session");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {

    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    /**
     * 外部调用，业务拓展接口
     **/
    @Override
    public void extendFunc(String jsonStr) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr);
        // channel starts empty so the catch block can tell whether it had been read before the
        // failure.
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String methodId = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");
            // A missing or empty channel is accepted; a different name, for example "httpdns",
            // returns with no reply, and case differences are ignored.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            ExtendFuncManager.getInstance().extendFunc(methodId, jsonObject, this, myCtx);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            // An error reply is sent only if channel was read. The request is parsed again and
            // respCode and respMsg are set from ExtendCode.UNKNOWN_ERROR before it goes to
            // extendFuncCall.
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    json.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    json.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(json.toString());
                } catch (JSONException e1) {
                }
            }
        }
    }

    /**
     * 外部调用，业务拓展接口
     */
    @Override
    public void extendFunc(String jsonStr, Object... objs) {
        UniSdkUtils.i(TAG, "extendFunc: " + jsonStr + ", " + Arrays.toString(objs));
        String channel = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String methodId = jsonObject.optString("methodId");
            channel = jsonObject.optString("channel");
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // Same flow as the single-argument form; the extra objects are passed through to the
            // manager unchanged.
            ExtendFuncManager.getInstance().extendFunc(methodId, jsonObject, this, myCtx, objs);
        } catch (JSONException e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "extendFunc JSONException:" + e.getMessage());
            if (!TextUtils.isEmpty(channel)) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    json.put("respCode", ExtendCode.UNKNOWN_ERROR.getCode());
                    json.put("respMsg", ExtendCode.UNKNOWN_ERROR.getDescribe());
                    extendFuncCall(json.toString());
                } catch (JSONException e1) {
                }
            }
        }
    }

    @Override
    public void share(ShareInfo info) {
    }

    @Override
    protected String specialShareChannel(ShareInfo info) {
        // Share channel 308 is claimed as this channel; any other value returns "".
        if (info.getShareChannel() == 308) {
            return getChannel();
        }
        return "";
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go only to the manager; the base sdkOnActivityResult is not called
        // here.
        ExtendFuncManager.getInstance().onActivityResult(requestCode, resultCode, data, this, myCtx);
    }
}
