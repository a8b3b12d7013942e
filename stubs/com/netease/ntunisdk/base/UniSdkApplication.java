/* Stand-in for the UniSDK framework (not available here): the app's Application, which runs each SdkApplication
 * hook named in the manifest meta-data "unisdk_app_hooks". */
package com.netease.ntunisdk.base;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class UniSdkApplication extends Application {
    private static final String TAG = "UniSDK Application";
    public static final List<SdkApplication> hooks = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        hooks.clear();
        for (String name : SdkMgr.metaList(this, "unisdk_app_hooks")) {
            try {
                SdkApplication hook = (SdkApplication) Class.forName(name)
                        .getConstructor(android.content.Context.class).newInstance(this);
                hook.handleOnApplicationOnCreate(this, this);
                hooks.add(hook);
                UniSdkUtils.i(TAG, "hook started: " + name);
            } catch (ReflectiveOperationException | LinkageError e) {
                UniSdkUtils.w(TAG, "hook not started: " + name + " " + e);
            }
        }
    }
}
