/*
 * Opens when a home-screen widget is tapped and acts on the tap during onResume. It launches the
 * app's own main activity with the widget link as data. It then picks a click callback, either the
 * class named by WidgetUtil or the default, and passes it the cached widget info. Finally it
 * records the click and finishes. The other lifecycle methods only log.
 */
package org.belnofen.widget.parse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.parse.handler.BaseOnWidgetClickCallback;
import org.belnofen.widget.parse.handler.DefaultOnWidgetClickCallback;
import org.belnofen.widget.parse.handler.WidgetUtil;

public class UXWidgetReceiveActivity extends Activity {
    /**
     * Same object as the activity; it is used for the package manager, the launch and WidgetUtil
     * calls.
     */
    private Context context = this;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("[UXWidget]", "onCreate");
    }

    @Override // android.app.Activity
    protected void onResume() {
        // The work sits in onResume, not onCreate, and ends in finish, so a normal tap is handled
        // once before the activity closes.
        super.onResume();
        Log.i("[UXWidget]", "onResume");
        Intent intent = getIntent();
        String widgetId = intent.getStringExtra("widgetId");
        String widgetSize = intent.getStringExtra("widgetSize");
        String link = intent.getStringExtra("link");
        // If any of the three extras is missing, nothing is launched, called, recorded or
        // finished.
        if (widgetId == null || widgetSize == null || link == null) {
            return;
        }
        // Returns null when the package has no launcher activity; then only the callback and the
        // log run.
        Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
        if (launchIntent != null) {
            launchIntent.setData(Uri.parse(link));
            launchIntent.setFlags(270663680);
            startActivity(launchIntent);
        }
        // Example: if an empty name comes back, the default is used. If the named class cannot be
        // found, or its instance is not a BaseOnWidgetClickCallback, the exception is caught and
        // the default is used. So instant is never null at the call below.
        BaseOnWidgetClickCallback instant = null;
        try {
            String ownerClassName = WidgetUtil.getOnWidgetClickCallback(this.context);
            if (ownerClassName.isEmpty()) {
                instant = new DefaultOnWidgetClickCallback();
            } else {
                Class<?> ownerClass = Class.forName(ownerClassName);
                instant = (BaseOnWidgetClickCallback) ownerClass.newInstance();
            }
        } catch (Exception e) {
            instant = new DefaultOnWidgetClickCallback();
        }
        Log.i("[UXWidget]", "call " + instant.getClass().getName());
        // The cached info is looked up by both the widget id and its size.
        JSONObject res = WidgetUtil.getCacheWidgetInfo(this.context, widgetId, widgetSize);
        instant.onClick(this.context, widgetId, widgetSize, link, res);
        // Logged after the callback returns, with true passed every time.
        WidgetUtil.recordWidgetLog(this.context, widgetId, widgetSize, "onClick", link, true);
        finish();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        Log.i("[UXWidget]", "onDestroy");
    }

    @Override // android.app.Activity
    protected void onStart() {
        super.onStart();
        Log.i("[UXWidget]", "onStart");
    }

    @Override // android.app.Activity
    protected void onRestart() {
        super.onRestart();
        Log.i("[UXWidget]", "onRestart");
    }

    @Override // android.app.Activity
    protected void onPostResume() {
        super.onPostResume();
        Log.i("[UXWidget]", "onPostResume");
    }

    @Override // android.app.Activity
    protected void onPause() {
        super.onPause();
        Log.i("[UXWidget]", "onPause");
    }

    /**
     * Android calls this overload only for activities declared to persist across reboots;
     * otherwise the single-argument onCreate above runs.
     */
    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        Log.i("[UXWidget]", "onCreate");
    }

    @Override // android.app.Activity
    protected void onStop() {
        super.onStop();
        Log.i("[UXWidget]", "onStop");
    }
}
