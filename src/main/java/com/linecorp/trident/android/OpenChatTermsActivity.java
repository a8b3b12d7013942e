/*
 * Shows a terms page in a full-screen WebView and hands the user's agreement back to the activity
 * that started it. onCreate reads four string extras, loads termsUrl with the app id and user
 * token as request headers, and installs a client that watches every page start. When a page
 * starts loading at exactly termsSuccessUrl, the activity returns RESULT_OK with a true
 * "termAgreement" extra and finishes. Back first walks the WebView history before leaving.
 */
package com.linecorp.trident.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class OpenChatTermsActivity extends Activity {

    private static final String TAG = OpenChatTermsActivity.class.getSimpleName();

    private class CustomWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // The match is exact string equality, so the launching intent must supply
            // termsSuccessUrl and the server must reach that URL verbatim.
            if (termsSuccessUrl.equals(url)) {
                Bundle data = new Bundle();
                data.putBoolean("termAgreement", true);
                Intent intent = new Intent();
                intent.putExtras(data);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Returning false keeps every navigation inside this WebView, so redirects also reach
            // onPageStarted above.
            return false;
        }

    }

    private String termsUrl = null;
    private String termsSuccessUrl = null;
    private String appId = null;
    private String userToken = null;

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();
        termsUrl = data.getString("termsUrl");
        termsSuccessUrl = data.getString("termsSuccessUrl");
        appId = data.getString("appId");
        userToken = data.getString("userToken");

        webView = new WebView(this);
        // Force links and redirects to open in the WebView instead of in a browser
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new CustomWebClient());

        setContentView(webView);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Linegame-AppId", appId);
        headers.put("X-Linegame-UserToken", userToken);

        webView.loadUrl(termsUrl, headers);
    }

    @Override
    public void onBackPressed() {
        // On the first page the default Back finishes the activity without setResult, so the
        // caller receives RESULT_CANCELED.
        if (webView.copyBackForwardList().getCurrentIndex() > 0) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
