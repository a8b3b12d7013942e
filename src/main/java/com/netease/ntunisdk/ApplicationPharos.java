/*
 * Attaches the lifecycle listener singleton to the host application when the application is
 * created, and reports an empty string as its channel.
 */
package com.netease.ntunisdk;

import android.app.Application;
import android.content.Context;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.pharos.AppLifecycleListener;

public class ApplicationPharos extends SdkApplication {

    /**
     * 构造函数
     */
    public ApplicationPharos(Context context) {
        super(context);
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public void handleOnApplicationOnCreate(Context context, Application application) {
        // Any Throwable is printed and swallowed, so application start-up goes on even if
        // attaching fails.
        try {
            AppLifecycleListener.getInstance().attachApplication(application);
        }  catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }
}
