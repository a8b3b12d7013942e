/* Stand-in for the netease_global sign-in channel module (not available here). It holds the oversea sign-in API
 * object that the child-protection module reads from it; there is no sign-in service behind either: login signs in
 * a local account (the device id, a new session) and hands the result to the login plugins. */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;

import java.util.UUID;

public class SdkNeteaseGlobal extends SdkBase {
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
        setPropStr("UIN", getDeviceId());
        setPropStr("SESSION", UUID.randomUUID().toString());
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    @Override
    public void logout() {
        resetCommonProp();
    }
}
