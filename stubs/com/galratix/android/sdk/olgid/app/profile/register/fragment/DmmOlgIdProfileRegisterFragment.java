// Stands in for the OlgId library's profile registration page (not in the tree, not served): a web
// view on the profile URL (general or adult) with the member's ids as cookies and the app headers.
// The page ends the screen through the DmmJavascriptInterface command "finish" (RESULT_OK).
package com.galratix.android.sdk.olgid.app.profile.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.js.DmmJavascriptInterface;
import com.galratix.android.js.DmmJavascriptInterfaceCommand;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.constant.DmmOlgIdCoreSetting;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.cookie.DmmOlgIdCookieUtilHelper;

import java.util.HashMap;
import java.util.Map;

public class DmmOlgIdProfileRegisterFragment extends Fragment {

    public static final String COMMAND_FINISH = "finish";

    private FragmentActivity mParent;

    public void setParent(FragmentActivity parent) {
        mParent = parent;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dmm_olgid_sdk_fragment_webview, container, false);
        WebView webView = (WebView) v.findViewById(R.id.dmm_olgid_sdk_webview);
        DmmOlgId sdk = DmmOlgId.getInstance();

        DmmOlgIdCookieUtilHelper.setCookie(mParent, DmmOlgIdCoreSetting.Cookie.UNIQUE_ID, sdk.getUniqueID(), sdk.isAdult());
        DmmOlgIdCookieUtilHelper.setCookieSecure(mParent, DmmOlgIdCoreSetting.Cookie.SECURE_ID, sdk.getSecureID());

        DmmJavascriptInterface js = new DmmJavascriptInterface();
        js.getCommandMap().put(COMMAND_FINISH, new DmmJavascriptInterfaceCommand() {
            @Override
            public void execute(String command, Map<String, Object> params) {
                mParent.setResult(Activity.RESULT_OK);
                mParent.finish();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(js, DmmOlgIdCoreSetting.CustomHeader.PACKAGE_NAME);
        webView.setWebViewClient(new WebViewClient());

        Map<String, String> headers = new HashMap<String, String>();
        headers.put(DmmOlgIdCoreSetting.CustomHeader.KEY, DmmOlgIdCoreSetting.CustomHeader.OS_NAME);
        headers.put(DmmOlgIdCoreSetting.CustomHeader.Sp.KEY, DmmOlgIdCoreSetting.CustomHeader.Sp.VALUE);
        DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID());
        webView.loadUrl(sdk.isAdult() ? endpoint.getProfileAdultURL() : endpoint.getProfileGeneralURL(), headers);
        return v;
    }
}
