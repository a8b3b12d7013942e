/*
 * Hosts a WebView that loads a page built from OpenChatApiConfig with identifying headers, and
 * turns the first navigation away from that page into an activity result. start() packs config,
 * token, api and extra JSON into the Intent, stores the callback in a static map under a string
 * key and launches for result. onCreate() reads the extras back, builds the URL and loads it. A
 * later page start then ends the activity through onPageStartedOut(). A back press gives msg
 * "cancel" and missing extras give "error json", both with RESULT_CANCELED.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.openchat.OpenChatApiConfig;
import com.netease.ntunisdk.openchat.OpenChatCallback;

import java.util.HashMap;
import java.util.Map;

public class UniLineOpenChatTosActivity extends Activity {

    private static final String TAG = "UniLineOpenChatTosActivity";

    /**
     * Links starting with this prefix are opened by an external activity instead of inside the
     * WebView.
     */
    private static final String  TERMS_OF_SERVICE_URL = "https://terms.line.me/line_Square_TOS_main";

    /**
     * Callbacks keyed by the decimal hashCode() of the callback; the same key travels in the
     * Intent's "callback" extra, and start() writes to the map while synchronized on the class.
     */
    private static HashMap<String, OpenChatCallback> sCallbacks = new HashMap<>();
    /**
     * Default request code used by the shorter start() overload.
     */
    private static final int REQUEST_AGREEMENT = 99;

    private String token;
    private OpenChatApiConfig config;
    private String api;
    /**
     * Last URL produced by getUrl(), which rebuilds it on every call.
     */
    private String mUrl = null;

    public static void start(Activity activity,OpenChatApiConfig config,String token,String api,String json,OpenChatCallback callback){
        start(activity,config,token,api,json,REQUEST_AGREEMENT,callback);
    }

    /**
     * A null callback is not registered, so the Intent then carries no "callback" extra.
     */
    public static void start(Activity activity, OpenChatApiConfig config,String token,String api,String json,int requestCode,OpenChatCallback callback){
        Intent intent = new Intent(activity, UniLineOpenChatTosActivity.class);
        intent.putExtra("config",config);
        intent.putExtra("ext", json);
        intent.putExtra("token",token);
        intent.putExtra("api",api);
        synchronized (UniLineOpenChatTosActivity.class) {
            if (callback != null) {
                String callbackKey = String.valueOf(callback.hashCode());
                intent.putExtra("callback", callbackKey);
                sCallbacks.put(callbackKey, callback);
            }
        }
        activity.startActivityForResult(intent,requestCode);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and frame are looked up by resource name at runtime, so both must exist in the
        // app package under these names.
        int layoutId = getResources().getIdentifier("uni_line_open_chat_tos_layout", "layout", getPackageName());
        this.setContentView(layoutId);

        // Each extra is read in its own try, so a failure on one nulls only that field.
        try {
            token = getIntent().getStringExtra("token");
        }catch (Exception e){
            token = null;
        }

        try {
            config = getIntent().getParcelableExtra("config");
        }catch (Exception e){
            config = null;
        }

        try{
            api = getIntent().getStringExtra("api");
        } catch (Exception e){
            api = null;
        }

        // api is not checked here; getUrl() needs it only when config.url is empty.
        if(token==null||config==null){
            // Missing token or config finishes at once with RESULT_CANCELED and msg "error json",
            // before any WebView is built.
            mMsg = "error json";
            endWithResult(false);
        }else{
            FrameLayout frameLayout = findViewById(getResources().getIdentifier("uni_line_open_chat_tos_frame", "id", getPackageName()));
            WebView webView = createWebView();
            // The headers from getHeaders() carry the app id, the user token and the config phase
            // as token type.
            webView.loadUrl(getUrl(),getHeaders());
            frameLayout.addView(webView);
        }
    }

    private String getUrl(){
        mUrl = config.url;
        if (TextUtils.isEmpty(mUrl)) {
            String domain = config.domain;
            if (!(domain.startsWith("http://") || domain.startsWith("https://"))) {
                domain = "https://" + domain;
            }
            if (domain.endsWith("/")) {
                domain = domain.substring(0, domain.length() - 1);
            }

            String path = api;

            if (!path.startsWith("/")) {
                path = '/' + path;
            }
            mUrl = domain + path;
        }
        return mUrl;
    }

    private Map<String,String > getHeaders(){
        Map<String,String > headers = new HashMap<>();
        headers.put("X-Linegame-AppId",config.appId);
        headers.put("X-Linegame-UserToken",token);
        headers.put("X-Linegame-TokenType",config.phase);
        return headers;
    }


    /**
     * Text returned under the "msg" extra of the result Intent.
     */
    private String mMsg;

    @Override
    public void onBackPressed() {
        // Keeps an earlier message such as "error json" rather than overwriting it with "cancel".
        if (TextUtils.isEmpty(mMsg)) {
            mMsg = "cancel";
        }
        setResult(false);
        super.onBackPressed();
    }

    private void endWithResult(boolean result) {
        setResult(result);
        finish();
    }

    /**
     * Reuses the launch Intent, so the caller gets config, token, api and ext back alongside msg.
     */
    private void setResult(final boolean result) {
        int resultCode = result ? RESULT_OK : RESULT_CANCELED;
        Intent intent = getIntent();
        intent.putExtra("msg", mMsg);
        setResult(resultCode, intent);

    }

    /**
     * Below API 24 the String overload of shouldOverrideUrlLoading is overridden, from 24 on the
     * WebResourceRequest one; both send page starts to onPageStartedOut() and open
     * terms-of-service links outside the WebView.
     */
    private WebView createWebView() {
        WebView ret = new WebView(getApplicationContext());
        int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion < 24) {
            ret.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    UniSdkUtils.i(TAG, "onPageStarted: " + webView + " / " + url + " / " + favicon);

                    onPageStartedOut(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    UniSdkUtils.i(TAG,"shouldOverrideUrlLoading: " + webView + " / " + url);
                    // Returning true keeps the WebView from loading the link itself; if starting
                    // the activity throws, false lets the WebView load it instead.
                    if (url.startsWith(TERMS_OF_SERVICE_URL)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        boolean result;
                        try {
                            startActivity(intent);
                            result = true;

                        } catch (Throwable e) {
                            e.printStackTrace();

                            result = false;

                        }
                        return result;
                    }

                    return super.shouldOverrideUrlLoading(webView, url);

                }
            });

        } else {
            ret.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                    super.onPageStarted(webView, url, favicon);
                    UniSdkUtils.i(TAG,"onPageStarted: " + webView + " / " + url + " / " + favicon);

                    onPageStartedOut(url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                    UniSdkUtils.i(TAG,"shouldOverrideUrlLoading: " + webView + " / " + request);
                    // A null request skips the prefix check and goes straight to the default
                    // handling.
                    if (request != null) {
                        UniSdkUtils.i(TAG,"shouldOverrideUrlLoading: " + request.getUrl());
                        String url = request.getUrl().toString();
                        if (url.startsWith(TERMS_OF_SERVICE_URL)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            boolean result;
                            try {
                                startActivity(intent);

                                result = true;

                            } catch (Throwable e) {
                                e.printStackTrace();

                                result = false;

                            }
                            return result;
                        }

                    }
                    return super.shouldOverrideUrlLoading(webView, request);
                }
            });
        }

        ret.getSettings().setJavaScriptEnabled(true);
        ret.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        return ret;
    }

    private void onPageStartedOut(String url){

        if(!(url.equals(getUrl())||url.equals(getUrl()+"/"))){
           if(url.contains("/terms/success")){
               mMsg = "success";
               endWithResult(true);
           }else{
               mMsg = "failure";
               endWithResult(false);
           }
        }
    }
}
