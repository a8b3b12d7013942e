/*
 * Registers the application under the channel name "gmbridge" and, at application start, gives
 * WebView a per-process data directory. On Android 9 and later, a process whose name differs from
 * the package name, i.e. a secondary process, gets its process name as the WebView data directory
 * suffix. That process then does not share WebView data with the main process.
 */
package com.netease.ntunisdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

public class ApplicationGMBridge extends SdkApplication {
    private static final String TAG = "UniSDK ApplicationGMBridge";

    @Override
    public String getChannel() {
        return "gmbridge";
    }

    public ApplicationGMBridge(Context base) {
        super(base);
    }

    @Override
    @SuppressLint({"LongLogTag"})
    public void handleOnApplicationOnCreate(Context appContext, Application application) {
        Log.i(TAG, "onCreate...");
        if (Build.VERSION.SDK_INT >= 28 && !appContext.getPackageName().equals(Application.getProcessName())) {
            // reads the static WebView field; the value itself is not used
            WebView mWebView = GMWebviewActivity.mWebView;
            // The suffix has to be set before the process creates any WebView, which is why it is
            // done during application start-up.
            WebView.setDataDirectorySuffix(Application.getProcessName());
        }
    }
}
