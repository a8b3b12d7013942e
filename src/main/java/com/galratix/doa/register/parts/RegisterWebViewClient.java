/*
 * WebViewClient that intercepts two kinds of navigation and drives an optional progress dialog.
 * shouldOverrideUrlLoading sends mailto URLs and URLs matching DMMRegisterConfig.MATCH_URL_LOGIN
 * to the CustomEventListener and keeps the WebView from loading them, leaving other URLs to the
 * default handling. Page start shows the dialog, while page finish or a load error dismisses it,
 * each only while the owning activity is not finishing. Load errors are also passed to the
 * listener with the numeric code turned into a string. The listener and dialog are supplied by
 * setters after construction.
 */
package com.galratix.doa.register.parts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.util.StringUtils;

public final class RegisterWebViewClient extends WebViewClient {
    
    private static final String TAG = "DMM RegisterWebViewClient";
    
    /**
     * Must be set before a mailto or login URL is navigated to, since those branches call it
     * without a null check; only the error path checks for null.
     */
    private CustomEventListener customEventListener;
    
    private ProgressDialog progressBar;
    
    private Activity activity;
    
    public RegisterWebViewClient(Activity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
    	boolean returnurl;
        if (StringUtils.isBlank(url)) {
            returnurl = super.shouldOverrideUrlLoading(webView, url);
        } else if (MailTo.isMailTo(url)) {
            customEventListener.onReceivedMailScheme(url);
            // Returning true tells the WebView not to load the URL itself, so what happens next is
            // up to the listener.
            returnurl = true;
        } else if (isToLoginScreen(url)) {
            customEventListener.onReceivedLoginScreen(url);
            returnurl = true;
        } else {
            returnurl = super.shouldOverrideUrlLoading(webView, url);
        }
        return returnurl;
    }
    
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        showProgress();
        super.onPageStarted(webView, url, favicon);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        dismissProgress();
        super.onPageFinished(view, url);
    }
    
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        dismissProgress();
        if (this.customEventListener != null) {
            this.customEventListener.onReceivedError(String.valueOf(errorCode), description, failingUrl);
        }
    }
    
    public void setCustomEventListener(CustomEventListener customEventListener) {
        this.customEventListener = customEventListener;
    }

	public void setProgress(ProgressDialog progressBar) {
		this.progressBar = progressBar;
	}
    
    private void dismissProgress() {
        // isShowing skips a dialog already dismissed, for example by an earlier error callback on
        // the same load; the isFinishing check keeps the dialog untouched while its activity is
        // closing.
        if (this.progressBar != null && this.progressBar.isShowing() && !activity.isFinishing()) {
            this.progressBar.dismiss();
        }
    }
    
    private void showProgress() {
        if (this.progressBar != null && !this.progressBar.isShowing() && !activity.isFinishing()) {
            this.progressBar.show();
        }
    }
    
    private boolean isToLoginScreen(String target) {
        boolean isLogin = false;
        
        if (!StringUtils.isBlank(target) && target.matches(DMMRegisterConfig.MATCH_URL_LOGIN)) {
            isLogin = true;
        }
        
        return isLogin;
    }
}
