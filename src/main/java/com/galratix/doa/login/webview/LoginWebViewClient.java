/*
 * Watches navigation in a login WebView and turns a redirect that carries an authorization code
 * into a token request. URLs outside the redirect prefix are loaded again in the same view, and
 * registration page URLs are reported as an event. A new code is saved and passed to
 * agent.publishToken, and success there is followed by agent.extendAccessTokenExpiration. Results
 * reach the host through the LoginEventListener as "OK", or as "NG" with error extras in an
 * Intent. setParentActivity or setDialogFragment supplies that listener and the progress dialog,
 * so one of them must be called before navigation starts.
 */
package com.galratix.doa.login.webview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.connect.ApiError;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.listener.SdkErrorListener;
import com.galratix.doa.login.parts.LoginEventListener;
import com.galratix.doa.util.StringUtils;

public class LoginWebViewClient extends WebViewClient {
	public static final String TAG = "LoginWebViewClient";
	/**
	 * リダイレクトURL
	 */
	private String redirectUrl;
	/**
	 * Set only by setParentActivity or setDialogFragment, and called without a null check on
	 * registration URLs and token results.
	 */
	private LoginEventListener eventListener;

	private SdkErrorListener errorListener;
	private FragmentActivity parentActivity;
	private DialogFragment dialogFragment;
	private ProgressDialog progress;
	/**
	 * True while a token request started from a redirect is running; a redirect that arrives while
	 * it is set starts nothing.
	 */
	private boolean hasSent = false;
	private final DOAAgent agent = DOAAgent.getInstance();

	@SuppressWarnings("deprecation")
    public LoginWebViewClient(SdkErrorListener errorListener) {
		super();
		this.errorListener = errorListener;
		// Captured once here and replaceable through setRedirectUrl, but onReceivedError compares
		// against the agent's current value instead.
		redirectUrl = agent.getRedirectUrl();

	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only failures whose URL contains the agent's redirect URL trigger the empty load, but
		// every failure is still reported to errorListener.
		if (failingUrl.contains(agent.getRedirectUrl())) {
			view.loadUrl("");
		}
		// The message is the E800000 text followed by the description in corner brackets, e.g. a
		// description of "timeout" yields the E800000 text plus 「timeout」.
		errorListener.onReceivedError(ApiErrorEnum.E800000.getErrorCode(), ApiErrorEnum.E800000.getErrorMessage()+ "「" + description + "」",failingUrl);

	}


	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A null URL skips every branch and is still reported as handled.
		if (url != null) {
			// Either registration domain raises RESPONSE_REQUIRED_REGISTER_MEMBER, and the final
			// return true keeps the WebView from navigating there.
			if(url.contains(LoginWebViewClient.REGISTER_USER_URL_COM) || url.contains(LoginWebViewClient.REGISTER_USER_URL_CO_JP) ){
				eventListener.onEvent("RESPONSE_REQUIRED_REGISTER_MEMBER",null);
			}
			else {
				// Returning true cancels the WebView's own navigation, so the page is loaded again
				// through view.loadUrl, which lets a subclass such as LoginWebView add its header.
				if (!url.startsWith(redirectUrl)) {
					view.loadUrl(url);
					return true;
				}

				String authCode = agent.getAuthorizationCodeFromUrl(url);

				// A redirect without a code falls through to return true, so nothing is loaded.
				if (!StringUtils.isBlank(authCode)) {
					String savedAuthCode = agent.getAuthorizationCodeFromSharedPreferences();

					// With no saved code, the new one is saved; an equal saved code returns early
					// with no request; a different saved code is overwritten. Example: saved "abc"
					// and redirect code "abc" stops here, while "xyz" replaces it and goes on.
					if (StringUtils.isBlank(savedAuthCode)) {
						agent.saveAuthorizationCode(authCode);
					}
					else if (savedAuthCode.equals(authCode)) {
						return true;
					}
					else {
						agent.saveAuthorizationCode(authCode);
					}

					if(!StringUtils.isBlank(authCode)){
						// The flag is set before publishToken is called, so a redirect that
						// arrives during the call is ignored.
						if(hasSent){
							hasSent = true;
						}
						else{
							hasSent = true;
							if(progress != null){
								progress.setMessage("Loading");
								progress.show();
							}

							// The expiration call is started only from publishToken's success
							// handler, so the two requests always run in that order.
							agent.publishToken(new ApiCallBack() {

								@Override
								public void onSuccess(ApiResult info) {
									agent.extendAccessTokenExpiration(new ApiCallBack(){

										@Override
										public void onSuccess(ApiResult info) {
											if(progress != null){
												progress.dismiss();
											}
											// Each non-null host raises OK and is then closed (the
											// activity finished, the dialog dismissed); with both
											// set, OK is sent twice.
											if (parentActivity != null) {
												eventListener.onEvent("OK",null);
												parentActivity.finish();
											}
											if(dialogFragment != null){
												eventListener.onEvent("OK",null);
												dialogFragment.dismiss();
											}



										}

										@Override
										public void onFailed(ApiResult info) {
											if(progress != null){
												progress.dismiss();
											}
											// A missing result or error falls back to the E100000
											// code and message, so the NG Intent always carries
											// both extras.
											ApiError error = info != null && info.getError() != null ? info.getError()
													: new ApiError(ApiErrorEnum.E100000.getErrorCode(), ApiErrorEnum.E100000.getErrorMessage());
											Log.e("LoginWebViewClient", error.getErrorCode() + ":" + error.getErrorMessage());
											Intent intent = new Intent();
											intent.putExtra("error_code", error.getErrorCode());
											intent.putExtra("error_message",error.getErrorMessage());
											eventListener.onEvent("NG",intent);
										}

									});

									// Cleared as soon as the expiration call has been started, not
									// when it finishes, so a later redirect can begin a new
									// exchange meanwhile.
									hasSent = false;
								}


								@Override
								public void onFailed(ApiResult info) {
									if (progress != null) {
										progress.dismiss();
									}
									// Both branches send NG with error_code and error_message
									// extras and clear hasSent so that a later redirect can retry.
									if (info != null && info.getError() != null) {
										ApiError error = info.getError();
										Intent intent = new Intent();
										intent.putExtra("error_code", error.getErrorCode());
										intent.putExtra("error_message",error.getErrorMessage());
										eventListener.onEvent("NG",intent);
										hasSent = false;
									}
									else {
										Intent intent = new Intent();
										intent.putExtra("error_code", ApiErrorEnum.E100000.getErrorCode());
										intent.putExtra("error_message",ApiErrorEnum.E100000.getErrorMessage());
										eventListener.onEvent("NG",intent);
										hasSent = false;
									}
								}

							}, authCode);
						}
					}
				}
			}
		}
		// Every path returns true, so the WebView never navigates by itself; loads happen only
		// through the explicit view.loadUrl above.
		return true;
	}

	/**
	 * @return the redirectUrl
	 */
	public String getRedirectUrl() {
		return redirectUrl;
	}

	/**
	 * @param redirectUrl
	 *            the redirectUrl to set
	 */
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/**
	 * @return the errorListener
	 */
	public SdkErrorListener getErrorListener() {
		return errorListener;
	}

	/**
	 * @param errorListener
	 *            the errorListener to set
	 */
	public void setErrorListener(SdkErrorListener errorListener) {
		this.errorListener = errorListener;
	}

    /**
     * @param parentActivity the parentActivity to set
     */
    public void setParentActivity(FragmentActivity parentActivity) {
    	// The activity must implement LoginEventListener, and a failed cast is rethrown with a
    	// message. The progress dialog is built on the same activity, and a later
    	// setDialogFragment replaces both.
    	this.parentActivity = parentActivity;
    	try{
    		eventListener = (LoginEventListener) parentActivity;
    		progress = new ProgressDialog(parentActivity);
    	}
    	catch(ClassCastException e){
    		throw new ClassCastException(parentActivity.toString()
    				+ " must implement CustomEventListener");
    	}
    }

    /**
     * @param dialogFragment the dialogFragment to set
     */
    public void setDialogFragment(DialogFragment dialogFragment) {
    	this.dialogFragment = dialogFragment;
    	try{
    		// The fragment's host activity, not the fragment, must implement LoginEventListener,
    		// and it also hosts the progress dialog.
    		eventListener = (LoginEventListener) dialogFragment.getActivity();
			progress = new ProgressDialog(
					dialogFragment.getActivity());
        }
    	catch(ClassCastException e){
    		throw new ClassCastException(dialogFragment.getActivity().toString()
    				+ " must implement CustomEventListener");
    	}
    }


	/**
	 * @return the progress
	 */
	public ProgressDialog getProgress() {
		return progress;
	}

	/**
	 * @param progress
	 *            the progress to set
	 */
	public void setProgress(ProgressDialog progress) {

		// Replaces any dialog built by the setters; with null, the token flow runs without showing
		// progress.
		this.progress = progress;

	}


	/**
	 * Both prefixes are matched with contains, so a URL holding either string anywhere counts as a
	 * registration page.
	 */
	public static final String REGISTER_USER_URL_COM = "https://www.dmm.com/my/-/register/";
	public static final String REGISTER_USER_URL_CO_JP = "https://www.dmm.co.jp/my/-/register/";

}
