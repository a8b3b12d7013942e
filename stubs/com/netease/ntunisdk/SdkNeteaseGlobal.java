/* Stand-in for the netease_global sign-in channel module (not available here). It holds the oversea sign-in API
 * object that the child-protection module reads from it; there is no sign-in service behind either. */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.mpay.oversea.MpayOverseaApi;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.SdkBase;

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
}
