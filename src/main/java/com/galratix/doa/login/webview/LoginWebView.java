/*
 * A WebView that applies the NetworkUtil user-agent override in each of its three constructors. It
 * sends every loadUrl(String) call with an extra SMARTPHONE_APP request header. The back key steps
 * back through page history when there is history to return to.
 */
package com.galratix.doa.login.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.galratix.doa.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LoginWebView extends WebView {

	public LoginWebView(Context context) {
		super(context);

		NetworkUtil.overrideUserAgent(this, context);
	}

	public LoginWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		NetworkUtil.overrideUserAgent(this, context);
	}

	public LoginWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		NetworkUtil.overrideUserAgent(this, context);
	}

	@Override
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode){
			// Back is consumed only when history exists; with no history it falls through to the
			// default key handling.
			case KeyEvent.KEYCODE_BACK:
				if(canGoBack()){
					goBack();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
    @Override
    public void loadUrl(String url) {
        // Only the one-argument loadUrl is overridden, so direct calls to loadUrl(url, headers) go
        // out without this header.
        final Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("SMARTPHONE_APP", "DMM-APP");
        super.loadUrl(url, extraHeaders);
    }

}
