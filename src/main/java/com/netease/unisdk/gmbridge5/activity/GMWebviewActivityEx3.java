/*
 * Lets a host pass display, permission-tip, user-agent and localisation settings to the web view
 * screen through Intent extras. onCreate copies each extra into static GmSettings fields and
 * NgLog.isDebug, then calls the parent onCreate, so the parent setup reads the new values. The
 * parcelled I18nInfo is handed to I18nManager when present. onDestroy clears that shared I18nInfo
 * and then ends the process, so none of the static state outlives this screen.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * Adds nothing to the parent screen except loading settings before it starts and tearing the
 * process down after it ends.
 */
public class GMWebviewActivityEx3 extends GMWebviewActivity {
    /**
     * Extra key under which the caller puts a parcelled I18nInfo.
     */
    public static final String GM_I18N_INFO = "GM_I18N_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an Intent every GmSettings field keeps whatever value it already held in this
        // process.
        Intent intent = getIntent();
        if (intent != null) {
            // A missing int extra yields 0 and a missing boolean yields false, so absent keys
            // reset those settings to off or zero rather than leaving older values.
            GmSettings.ORIENTATION = intent.getIntExtra("ORIENTATION", 0);
            GmSettings.THEME_TRANSLUCENT = intent.getIntExtra("THEME_TRANSLUCENT", 0);
            GmSettings.CUTOUT_MODE_SHORT_EDGES = intent.getIntExtra("CUTOUT_MODE_SHORT_EDGES", 0);
            GmSettings.CUTOUT_MARGIN = intent.getIntExtra("CUTOUT_MARGIN", 0);
            GmSettings.CUTOUT_BLACK_BORDER = intent.getIntExtra("BLACK_BORDER", 0);
            // A missing string extra yields null, so fields like this one must be null-checked
            // wherever they are read.
            GmSettings.CUTOUT_BLACK_BORDER_COLOR = intent.getStringExtra("BLACK_BORDER_COLOR");
            GmSettings.WEBVIEW_BACKGROUND_COLOR = intent.getStringExtra("WEBVIEW_BACKGROUND_COLOR");
            GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = intent.getIntExtra("ENABLE_UNISDK_PERMISSION_TIPS", 0);
            GmSettings.UNISDK_PERMISSION_TIPS = intent.getStringExtra("UNISDK_PERMISSION_TIPS");
            GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = intent.getStringExtra("UNISDK_GM_PERMISSION_RECORD_TIPS");
            GmSettings.USERAGENT_CHANNEL = intent.getStringExtra("USERAGENT_CHANNEL");
            GmSettings.USERAGENT_UDID = intent.getStringExtra("USERAGENT_UDID");
            GmSettings.USERAGENT_EXTEND = intent.getStringExtra("USERAGENT_EXTEND");
            GmSettings.UNISDK_PERMISSION_TIPS2 = intent.getStringExtra("UNISDK_PERMISSION_TIPS2");
            GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = intent.getIntExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", 0);
            GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = intent.getIntExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", 0);
            GmSettings.GM_WEBVIEW_SINGLE_PROCESS = intent.getIntExtra("GM_WEBVIEW_SINGLE_PROCESS", 0);
            GmSettings.CAMERA_PERMISSION = intent.getIntExtra("CAMERA_PERMISSION", 0);
            GmSettings.WEBVIEW_ORBIT_VERSION = intent.getStringExtra("WEBVIEW_ORBIT_VERSION");
            GmSettings.IS_HAS_START_UP = intent.getBooleanExtra("IS_HAS_START_UP", false);
            NgLog.isDebug = intent.getBooleanExtra("NGLOG_ISDEBUG", false);

            // When no I18nInfo was sent, any I18nInfo already set in I18nManager stays in place.
            I18nInfo i18nInfo = intent.getParcelableExtra(GM_I18N_INFO);
            if (i18nInfo != null) {
                I18nManager.setI18nInfo(i18nInfo);
            }
        }

        // Must come after the copies above, because the parent onCreate may read GmSettings and
        // I18nManager while it builds the screen.
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the parent teardown can still use the strings.
        I18nManager.setI18nInfo(null);
        // Ends the whole process once this activity is gone.
        Process.killProcess(Process.myPid());
    }

}
