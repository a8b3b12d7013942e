/* Stand-in for the netease_global sign-in channel module (not available here). It holds the oversea sign-in API
 * object that the child-protection module reads from it; there is no sign-in service behind either: login signs in
 * a local account (UIN the device id, or where the host gives none an id made once for the run; a new SESSION;
 * LOGIN_STAT 1), sets UNISDK_LOGIN_JSON as the sign-in's server check would (Base64 of {"sdkuid": the UIN,
 * "chl_sdk_json": {"uin", "session"}}) and hands the result to the login plugins. */
package com.netease.ntunisdk;

import android.content.Context;
import android.util.Base64;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SdkNeteaseGlobal extends SdkBase {
    private static final String RUN_ID = UUID.randomUUID().toString();
    private final MpayOverseaApi mSdkInstance;

    public SdkNeteaseGlobal(Context context) {
        super(context);
        mSdkInstance = new MpayOverseaApi(context);
    }

    @Override
    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    @Override
    public String getChannel() {
        return "netease_global";
    }

    @Override
    public void login() {
        String deviceId = getDeviceId();
        String uin = deviceId == null ? RUN_ID : deviceId;
        String session = UUID.randomUUID().toString();
        setPropStr("UIN", uin);
        setPropStr("SESSION", session);
        setPropInt("LOGIN_STAT", 1);
        try {
            JSONObject login = new JSONObject().put("sdkuid", uin)
                    .put("chl_sdk_json", new JSONObject().put("uin", uin).put("session", session));
            setPropStr("UNISDK_LOGIN_JSON", Base64.encodeToString(login.toString().getBytes(), Base64.NO_WRAP));
        } catch (JSONException e) {
            UniSdkUtils.e("UniSDK netease_global", e.toString());
        }
        loginDone(0);
    }

    @Override
    public void logout() {
        resetCommonProp();
    }
}
