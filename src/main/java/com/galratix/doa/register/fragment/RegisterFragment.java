/*
 * Hosts a registration web page in a WebView and reports outcomes to the host activity through
 * RegisterEventListener. onAttach takes the listener, while onCreateView gets the shared DOAAgent,
 * reads the general flag from the arguments and adds a WebView built in code. onActivityCreated
 * picks one of three paths: a stored access token ends in onAlreadyMember, an activity opened by a
 * VIEW intent on the redirect URL exchanges its code through publishToken, and otherwise the
 * registration URL is loaded with a RegisterWebViewClient. setParentActivity supplies the activity
 * that the redirect check, the web client, the progress checks and the login-screen callback use,
 * so it should be set before onActivityCreated.
 */
package com.galratix.doa.register.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.R;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.entity.AuthorizationBasicEntity;
import com.galratix.doa.register.parts.CustomEventListener;
import com.galratix.doa.register.parts.DMMRegisterConfig;
import com.galratix.doa.register.parts.DMMRegisterExtraEntity;
import com.galratix.doa.register.parts.RegisterEventListener;
import com.galratix.doa.register.parts.RegisterWebViewClient;
import com.galratix.doa.util.NetworkUtil;
import com.galratix.doa.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * ユーザー登録画面をロードするWebViewを提供するFragment.
 */
public class RegisterFragment extends Fragment {

    private static final String PROGRESSDIALOG_MSG = "Loading";
    /**
     * Static, so it is shared by every instance and reassigned in each onCreateView.
     */
    private static DOAAgent doaAgent;
    /**
     * WebView.
     */
    private WebView webView;

    /**
     * Chooses the DMMRegisterConfig variant; it defaults to true and is reset from the arguments
     * by setParams.
     */
    private boolean isGeneral = true;

    /**
     * Always true, so the progress helpers depend only on the dialog and activity state.
     */
    private static final boolean isShowLoading = true;
    /**
     * The result code that a successful authorization response must carry.
     */
    private static final String API_RESULT_OK_CODE = "0";
    private FragmentActivity parentActivity;
    private RegisterEventListener registerEventListener;
    private ProgressDialog progressBar;

    /**
     * instantiate.
     */
    public static RegisterFragment newInstance() {
        // The arguments start empty, so isGeneral stays true unless a DMMRegisterExtraEntity is
        // put under the key "DMMRegisterExtraEntity" before the view is created.
        RegisterFragment fragment = new RegisterFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressWarnings("unused")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps webView, parentActivity and progressBar through activity
        // recreation, which is why onDestroyView releases the dialog that belongs to the old
        // activity.
        setRetainInstance(true);
    }

    private void setParams(){
        // A present key overrides the flag with params.isGeneral(); without it the flag goes back
        // to true.
        if(getArguments() != null && getArguments().containsKey("DMMRegisterExtraEntity")){
            DMMRegisterExtraEntity params = (DMMRegisterExtraEntity) getArguments().getSerializable("DMMRegisterExtraEntity");
            isGeneral = params.isGeneral();
        }
        else{
            isGeneral = true;
        }
    }

    /**
     * Callback for the code exchange. onPreExecute shows the dialog, and each result hides it and
     * then reports success, or goes through failed, which clears WebView history and cache before
     * reporting.
     */
    private ApiCallBack createAuthorizedFormCallBack() {
        return new ApiCallBack() {
            
            @Override
            public void onSuccess(ApiResult info) {
                hideProgress();
                // The cast matches the AuthorizationBasicParser passed to publishToken in
                // onActivityCreated.
                AuthorizationBasicEntity entity = (AuthorizationBasicEntity) info;
                if (entity.getError() != null) {
                    entity.getError();
                    failed(entity.getError().getErrorCode(), entity.getError().getErrorMessage());
                } else if (!API_RESULT_OK_CODE.equals(entity.getResultCode())) {
                    entity.getError();
                    failed(entity.getError().getErrorCode(), entity.getError().getErrorMessage());
                } else {

                    // On success, history and cache are cleared before
                    // onReceivedAuthorizedFormSuccess is raised.
                    webView.clearHistory();
                    webView.clearCache(true);
                    registerEventListener.onReceivedAuthorizedFormSuccess();
                }
            }

            @Override
            public void onFailed(ApiResult entity) {
                hideProgress();
                if(entity != null && entity.getError() != null){
                    // Transport failures pass no code, only the message if there is one.
                    // failed(null, null) is also reached from onActivityCreated when the redirect
                    // has no code.
                    failed(null, entity.getError().getErrorMessage());
                }
                else{
                    failed(null, null);
                }
                
                
            }

            @Override
            public void onPreExecute() {
                showProgress();
            }

            private void failed(String code, String message) {
                hideProgress();
                String resultMsg;
                // A null or blank message becomes the E999999 message before it is reported.
                if (!StringUtils.isBlank(message)) {
                    resultMsg = message;
                } else {
                    resultMsg = ApiErrorEnum.E999999.getErrorMessage();
                }
                webView.clearHistory();
                webView.clearCache(true);
                registerEventListener.onReceivedAuthorizedFormError(resultMsg);
            }

            private void showProgress() {
                // Shows the dialog only when it exists, is not already showing and the activity is
                // not finishing; parentActivity has to be set for this check.
                if (progressBar != null && !progressBar.isShowing() && isShowLoading && !parentActivity.isFinishing()) {
                    progressBar.show();
                }
            }

            private void hideProgress() {
                // hideProgress runs at the start of each result handler and again inside failed,
                // and the isShowing check makes the second call do nothing.
                if (progressBar != null && progressBar.isShowing() && isShowLoading && !parentActivity.isFinishing()) {
                    progressBar.dismiss();
                }
            }

        };
    }

    private boolean isRedirectUriSchemeLink() {
        boolean result = false;
        if (parentActivity != null) {
            Intent intent = parentActivity.getIntent();
            if (intent != null) {
                String action = intent.getAction();
                Uri uri = intent.getData();
                if (Intent.ACTION_VIEW.equals(action) && uri != null) {
                    String redirectUrl = doaAgent.getRedirectUrl();
                    if (uri.toString().startsWith(redirectUrl)) {
                        result = true;
                    }

                }
            }
        }
        return result;
    }

    private CustomEventListener createCustomEvent() {
        return new CustomEventListener() {

            @Override
            public void onReceivedError(String errorCode, String description, String failingUrl) {
                // The description is forwarded as the second argument and the E800000 message as
                // the third, while failingUrl is dropped.
                registerEventListener.onReceivedWebViewClientError(errorCode, description,
                        String.format("%s", ApiErrorEnum.E800000.getErrorMessage()));
            }

            @Override
            public void onReceivedMailScheme(String url) {
                // The URL is passed to whatever activity handles ACTION_SENDTO for it;
                // startActivity throws ActivityNotFoundException if none does.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void onReceivedLoginScreen(String url) {
                // The page is cleared and stopped before control moves to onLoginScreen, which
                // casts parentActivity rather than using registerEventListener.
                webView.clearHistory();
                webView.clearCache(true);
                webView.stopLoading();
                ((RegisterEventListener) parentActivity).onLoginScreen();
            }
        };
    }

    public ProgressDialog getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressDialog progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the current activity, so it is released with the view and
        // created again in onActivityCreated.
        if(progressBar != null){
            progressBar.dismiss();
            progressBar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // setProgressBar can assign a dialog after onDestroyView, so the dialog is released here
        // as well, and the WebView is destroyed only at this final teardown.
        if(progressBar != null){
            progressBar.dismiss();
            progressBar = null;
        }
        if(webView != null){
            webView.destroy();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement RegisterEventListener, and attaching fails with a
            // descriptive ClassCastException otherwise.
            registerEventListener = (RegisterEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement RegisterEventListener");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle icicle) {
        final View v = inflater.inflate(R.layout.fragment_register, container, false);

        try {
            // Any exception from the lookup with a context falls back to the no-argument
            // getInstance, whose result is then used.
            doaAgent = DOAAgent.getInstance(getActivity().getApplicationContext());
        }
        catch(Exception e) {
            doaAgent = DOAAgent.getInstance();
            e.printStackTrace();
        }

        setParams();

        FrameLayout parent = (FrameLayout) v.findViewById(R.id.dmm_register_fragment_base);

        // Back goes to the previous page when there is one; otherwise the normal key handling
        // runs.
        webView = new WebView(v.getContext()){
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if(webView != null){
                    if((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()){
                        webView.goBack();
                        return true;
                    }
                }
                return super.onKeyDown(keyCode, event);
            }

        };

        NetworkUtil.overrideUserAgent(webView, getActivity());

        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-blank stored access token ends here: the page is stopped, onAlreadyMember gets the
        // E800001 message, and no client or URL is set up.
        if (!StringUtils.isBlank(doaAgent.getAccessToken())) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.stopLoading();
            registerEventListener.onAlreadyMember(ApiErrorEnum.E800001.getErrorMessage());
        } else {
            // Read here but used only in the registration-URL branch.
            final String clientID = doaAgent.getClientId();
            if (isRedirectUriSchemeLink()) {
                final ApiCallBack authorizedFormCallBack = createAuthorizedFormCallBack();
                final Intent intent = parentActivity.getIntent();
                // getData() is non-null because isRedirectUriSchemeLink checked it. A missing or
                // blank code parameter goes straight to the failure path, which reports the
                // E999999 message.
                final String code = intent.getData().getQueryParameter("code");
                if (!StringUtils.isBlank(code)) {
                    // progressBar is created only in the other branch, so no dialog shows during
                    // this exchange unless setProgressBar supplied one, and no WebViewClient is
                    // set here.
                    doaAgent.publishToken(authorizedFormCallBack, new AuthorizationBasicParser(), code,
                            doaAgent.getRedirectUrl());
                } else {
                    authorizedFormCallBack.onFailed(null);
                }
            } else {
                final DMMRegisterConfig dmmConfig = DMMRegisterConfig.getIntance(isGeneral);
                final String url = dmmConfig.getRegisterUrl(clientID);
                final Map<String,String> extraHeaders = new HashMap<String,String>();
                // The custom header pair comes from DMMRegisterConfig and is sent only with this
                // first load.
                extraHeaders.put(DMMRegisterConfig.UPPER_CUSTOM_HEADER.first, DMMRegisterConfig.UPPER_CUSTOM_HEADER.second);
                webView.loadUrl(url,extraHeaders);
                RegisterWebViewClient webClient = new RegisterWebViewClient(parentActivity);
                // The dialog is built on the current activity; onDestroyView released the one of
                // an earlier view.
                if(progressBar == null){
                    // The dialog is created only when none exists, so a dialog supplied through
                    // setProgressBar is kept.
                    progressBar = new ProgressDialog(getActivity());
                    progressBar.setMessage(PROGRESSDIALOG_MSG);
                    progressBar.setCanceledOnTouchOutside(false);
                }
                webClient.setProgress(progressBar);
                webClient.setCustomEventListener(createCustomEvent());

                webView.setWebViewClient(webClient);
                // JavaScript is enabled only in this branch, after the load has been requested.
                webView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        // The activity is not taken from onAttach, so this must be called separately.
        this.parentActivity = parentActivity;
    }

    public WebView getWebView() {
        // Returns null before onCreateView has run.
        return webView;
    }
}
