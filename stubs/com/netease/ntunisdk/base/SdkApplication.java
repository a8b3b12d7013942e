/* Stand-in for the UniSDK framework (not available here): an Application hook that UniSdkApplication runs. */
package com.netease.ntunisdk.base;

import android.app.Application;
import android.content.Context;

public abstract class SdkApplication {
    protected Context myCtx;

    public SdkApplication(Context context) {
        myCtx = context;
    }

    public abstract String getChannel();

    public void handleOnApplicationOnCreate(Context context, Application application) {
    }
}
