// Stands in for the DOA library's login dialog (not in the tree, not served): the login web view in
// a dialog with a close button, reporting to the activity that shows it.
package com.galratix.doa.login.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratix.doa.R;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.webview.LoginWebView;
import com.galratix.doa.login.webview.LoginWebViewClient;

public class LoginDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.detail_dialog);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login, container, false);
        v.findViewById(R.id.close_btn_fragment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LoginWebView webView = (LoginWebView) v.findViewById(R.id.webview);
        LoginWebViewClient client = new LoginWebViewClient((SdkErrorListener) getActivity());
        client.setDialogFragment(this);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(LoginFragment.getAuthorizeUrl(getArguments()));
        return v;
    }
}
