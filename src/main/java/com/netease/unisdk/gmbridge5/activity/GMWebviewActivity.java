package com.netease.unisdk.gmbridge5.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.unisdk.gmbridge5.GmSettings;

/**
 * The GM web page screen: one WebView filling the activity, loading the page named by the intent
 * extra "URL". Subclasses fill GmSettings before calling onCreate.
 */
public class GMWebviewActivity extends Activity {
    public static final String URL = "URL";

    /**
     * Static, so it points at the latest screen created. onDestroy of any instance clears it.
     */
    public static WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The user agent carries the channel, device id and extra text the game gave.
        StringBuilder ua = new StringBuilder(settings.getUserAgentString());
        // Parts go in the order channel, device id, extra. Empty ones add nothing; each other one
        // adds a leading space.
        for (String part : new String[]{GmSettings.USERAGENT_CHANNEL, GmSettings.USERAGENT_UDID, GmSettings.USERAGENT_EXTEND}) {
            if (!TextUtils.isEmpty(part)) {
                ua.append(' ').append(part);
            }
        }
        settings.setUserAgentString(ua.toString());
        if (!TextUtils.isEmpty(GmSettings.WEBVIEW_BACKGROUND_COLOR)) {
            // parseColor accepts "#RRGGBB", "#AARRGGBB" or a known color name and throws on other
            // text.
            mWebView.setBackgroundColor(Color.parseColor(GmSettings.WEBVIEW_BACKGROUND_COLOR));
        }
        // Links open in this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setContentView(mWebView);
        String url = getIntent().getStringExtra(URL);
        if (!TextUtils.isEmpty(url)) {
            // With no URL extra the view stays blank.
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            // A destroyed WebView cannot be used again, so the field is cleared with it.
            mWebView = null;
        }
        super.onDestroy();
    }
}
