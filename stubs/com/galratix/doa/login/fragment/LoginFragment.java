// Stands in for the DOA library's login screen (not in the tree, not served): a LoginWebView on the
// authorize URL (response_type=code, client_id, redirect_uri) whose LoginWebViewClient catches the
// redirect with the code and reports to the parent activity.
package com.galratix.doa.login.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.R;
import com.galratix.doa.common.DOADefine;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.webview.LoginWebView;
import com.galratix.doa.login.webview.LoginWebViewClient;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;

public class LoginFragment extends Fragment {

    private FragmentActivity parentActivity;
    private LoginWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_full_screen, container, false);
        webView = (LoginWebView) v.findViewById(R.id.webview_full_screen);
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoginWebViewClient client = new LoginWebViewClient((SdkErrorListener) parentActivity);
        client.setParentActivity(parentActivity);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getAuthorizeUrl(getArguments()));
    }

    /**
     * 認可画面のURL. 成人向けの場合は .co.jp 側.
     */
    static String getAuthorizeUrl(Bundle arguments) {
        boolean isGeneral = true;
        if (arguments != null && arguments.containsKey(DMMRegisterExtraEntity.DMM_REGISTER_EXTRA)) {
            isGeneral = ((DMMRegisterExtraEntity) arguments.getSerializable(DMMRegisterExtraEntity.DMM_REGISTER_EXTRA)).isGeneral();
        }
        DOAAgent agent = DOAAgent.getInstance();
        return Uri.parse(isGeneral ? DOADefine.BASIC_LOGIN_URL_COM : DOADefine.BASIC_LOGIN_URL_COJP).buildUpon()
                .appendQueryParameter(DOADefine.RESPONSE_TYPE, DOADefine.CODE)
                .appendQueryParameter(DOADefine.CLIENT_ID, agent.getClientId())
                .appendQueryParameter(DOADefine.REDIRECT_URI, agent.getRedirectUrl())
                .build().toString();
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public LoginWebView getWebView() {
        return webView;
    }
}
