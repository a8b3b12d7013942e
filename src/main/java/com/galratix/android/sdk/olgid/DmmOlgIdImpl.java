/*
 * Implements the OlgId SDK entry points on top of one auth agent and the shared OAuth request
 * queue. Both package constructors turn their input into one key/value configuration map. From
 * that map the private constructor builds the settings, initializes the queue singleton with the
 * consumer key pair, and creates the agent for the chosen environment. getOlgId chains two
 * requests: a user check that yields an OAuth token, secret and security token, then a signed
 * makeRequest whose callback response decides the outcome. Most login, logout, token and profile
 * calls check the login state and then delegate to the agent.
 */
package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequest;
import com.galratix.android.api.opensocial.makerequest.DmmMakeRequestResult;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;
import com.galratix.android.util.Util;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.XmlParseUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;

/**
 * DmmOlgId の実装.
 *
 * <p>設定を検証し、OAuth 署名付きの RequestQueue と、本番 (DOA) もしくは sandbox の認証エージェントを用意します。</p>
 */
class DmmOlgIdImpl extends DmmOlgId {

	/** Configuration XML のリダイレクト(コールバック) URL のキー */
	static final String REDIRECT_URL = "redirectUrl";

	/** OlgId 有効性チェックで送る許可スコープのキー */
	private static final String SCOPE = "scope";

	/**
	 * Parsed from the configuration map; its sandbox, staging and development flags pick the
	 * endpoint, host-name checking and agent environment.
	 */
	private final DmmOlgIdSetting mSetting;
	/**
	 * Null when the map has no redirectUrl entry; it is passed to the agent and to each
	 * DmmMakeRequest.
	 */
	private final String mRedirectUrl;
	/**
	 * Holds the login state, tokens and IDs; most public getters simply delegate to it.
	 */
	private final DmmOlgIdAuthAgent mAgent;
	/**
	 * Set only after a successful user check in getOlgId and cleared by logout; while true,
	 * registerProfile returns without opening the registration screen.
	 */
	private boolean mIsProfileRegistered = false;

	/**
	 * Configuration XML (res/raw、assets/setting.xml と同じ elements/element/key/value 形式) から初期化します.
	 */
	DmmOlgIdImpl(Context context, int xmlId) {
		// readConfiguration runs before this(...) hands the map on, so an unreadable resource
		// fails before any queue or agent is set up.
		this(context, readConfiguration(context, xmlId));
	}

	DmmOlgIdImpl(Context context, String applicationId, String consumerKey, String consumerSecret,
			String authenticationClientId, String authenticationClientSecret, String redirectUrl,
			String environment, String developmentMode, String oauthSignaturePublicKey) {
		// The explicit values go under the same keys the XML uses, so both paths share one setup
		// and one set of checks in DmmOlgIdSetting.
		this(context, toConfigurations(applicationId, consumerKey, consumerSecret, authenticationClientId,
				authenticationClientSecret, redirectUrl, environment, developmentMode, oauthSignaturePublicKey));
	}

	private DmmOlgIdImpl(Context context, Map<String, String> configurations) {
		mSetting = new DmmOlgIdSetting(configurations);
		// Read straight from the map rather than from the settings, so an absent key simply leaves
		// this null.
		mRedirectUrl = configurations.get(REDIRECT_URL);

		// sandbox はホスト名を検証しない
		DmmOlgIdOAuthRequestQueue.initializeInstance(
				new DefaultOAuthConsumer(mSetting.getConsumerKey(), mSetting.getConsumerSecret()), null, !mSetting.isSandbox());

		// Production is the default; staging is checked first, so it wins when both the staging
		// and development flags are true.
		String environment = DmmOlgIdAuthAgent.ENVIRONMENT_PRODUCTION;
		if (mSetting.isStaging()) {
			environment = DmmOlgIdAuthAgent.ENVIRONMENT_STAGING;
		} else if (mSetting.isDevelop()) {
			environment = DmmOlgIdAuthAgent.ENVIRONMENT_DEVELOPMENT;
		}
		// Created last, once the settings and the queue singleton exist; it receives the sandbox
		// flag as well as the environment name.
		mAgent = DmmOlgIdAuthAgent.Creator.createInstance(context, mRedirectUrl,
				mSetting.getAuthenticationClientID(), mSetting.getAuthenticationClientSecret(), environment, mSetting.isSandbox());
	}

	/**
	 * Any failure opening or parsing the raw resource, including an unknown resource id, becomes
	 * DmmOlgIdInitializeException with the cause attached.
	 */
	private static Map<String, String> readConfiguration(Context context, int xmlId) {
		try {
			return XmlParseUtil.getElements(context.getResources().openRawResource(xmlId));
		} catch (Exception e) {
			throw new DmmOlgIdInitializeException("Configuration XML cannot be read, check your Configuration XML.", e);
		}
	}

	/**
	 * 本番用と sandbox 用の両方のキーに同じ値を入れます (どちらを読むかは開発モードで決まる).
	 */
	private static Map<String, String> toConfigurations(String applicationId, String consumerKey, String consumerSecret,
			String authenticationClientId, String authenticationClientSecret, String redirectUrl,
			String environment, String developmentMode, String oauthSignaturePublicKey) {
		// Only the authentication client ID and secret are stored under production keys alone;
		// null arguments are stored as null values, which HashMap allows.
		Map<String, String> map = new HashMap<String, String>();
		map.put(DmmOlgIdSetting.Production.APP_ID, applicationId);
		map.put(DmmOlgIdSetting.Production.CONSUMER_KEY, consumerKey);
		map.put(DmmOlgIdSetting.Production.CONSUMER_SECRET, consumerSecret);
		map.put(DmmOlgIdSetting.Sandbox.APP_ID, applicationId);
		map.put(DmmOlgIdSetting.Sandbox.CONSUMER_KEY, consumerKey);
		map.put(DmmOlgIdSetting.Sandbox.CONSUMER_SECRET, consumerSecret);
		map.put(DmmOlgIdSetting.Production.AUTHENTICATION_CLIENT_ID, authenticationClientId);
		map.put(DmmOlgIdSetting.Production.AUTHENTICATION_CLIENT_SECRET, authenticationClientSecret);
		map.put(REDIRECT_URL, redirectUrl);
		map.put(DmmOlgIdSetting.Key.EnvironmentMode.Key, environment);
		map.put(DmmOlgIdSetting.Key.DevelopmentMode.Key, developmentMode);
		map.put(DmmOlgIdSetting.Key.OAuthSignaturePublicKey.Key, oauthSignaturePublicKey);
		return map;
	}

	@Override
	public String getUniqueID() {
		return mAgent.getUniqueId();
	}

	@Override
	public String getSecureID() {
		return mAgent.getSecureId();
	}

	/**
	 * Stops early, in this order, when not logged in, when the access token has expired, or when
	 * no internal session was published, each reported with error number 0; otherwise it queues
	 * the user check.
	 */
	@Override
	public void getOlgId(final DmmGetOlgIdCallback callback, final String scope) {
		// Every failure up to and including the user check is reported at this stage;
		// checkValidity switches to CheckingValidity.
		final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingProfileRegistered;
		if (!isLoggedIn()) {
			callback.onFailure(this, progress, new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.RequireLogin, 0, progress));
			return;
		}
		if (isAccessTokenExpired()) {
			callback.onFailure(this, progress, new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.AccessTokenExpired, 0, progress));
			return;
		}
		if (!mAgent.isPublishedIntSession()) {
			callback.onFailure(this, progress, new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NotPublishedIntSession, 0, progress));
			return;
		}

		// Chosen by sandbox mode and application ID; it is final because the success callback
		// passes it on to checkValidity for the second URL.
		final DmmOlgIdEndpoint endpoint = DmmOlgIdEndpoint.getEndpoint(isSandbox(), getApplicationID());
		DmmUserCheckRequestCreatedHelper helper = new DmmUserCheckRequestCreatedHelper(
				endpoint.getProfileRegisteredCheckURL(), getUniqueID());
		DmmApiRequest request = new DmmApiRequest(helper, new DmmApiRequest.Callback() {
			@Override
			public void onSuccess(DmmApiResponse response) {
				// The cast assumes the helper makes the request produce a DmmUserCheckResponse.
				DmmUserCheckResponse userCheck = (DmmUserCheckResponse) response;
				// A response that parsed but failed carries the server's error number inside
				// CheckUserError.
				if (!userCheck.isSuccess()) {
					callback.onFailure(DmmOlgIdImpl.this, progress, new DmmOlgIdResultImpl(
							DmmOlgIdResult.ErrorKind.CheckUserError, userCheck.getErrorNo(), progress));
					return;
				}
				// Set before the validity check runs, so the profile counts as registered even if
				// that second step fails.
				mIsProfileRegistered = true;
				checkValidity(endpoint, userCheck, scope, callback);
			}

			@Override
			public void onVolleyError(VolleyError error) {
				callback.onFailure(DmmOlgIdImpl.this, progress, createErrorResult(error, progress));
			}

			// Parse failures carry the Throwable itself under ErrorKind.Unknown.
			@Override
			public void onParserError(Throwable error) {
				callback.onFailure(DmmOlgIdImpl.this, progress,
						new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.Unknown, error, progress));
			}
		});
		// Both steps use a fresh DmmOlgIdRetryPolicy.
		request.setRetryPolicy(new DmmOlgIdRetryPolicy());
		// Clears the token that an earlier checkValidity stored with setTokenWithSecret, before
		// the user check is queued on the same shared queue.
		DmmOlgIdOAuthRequestQueue.clearAuthToken();
		DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
	}

	/**
	 * User.Check で得たトークンで署名した makeRequest をコールバック URL へ送り、その応答で OlgId の有効性を確かめます.
	 */
	private void checkValidity(DmmOlgIdEndpoint endpoint, final DmmUserCheckResponse userCheck, String scope,
			final DmmGetOlgIdCallback callback) {
		final DmmGetOlgIdProgress progress = DmmGetOlgIdProgress.CheckingValidity;
		Map<String, String> postParameter = new HashMap<String, String>();
		// A null scope sends no scope parameter at all; an empty string would still be sent.
		if (scope != null) {
			postParameter.put(SCOPE, scope);
		}
		// Stored on the shared queue before the request is added, so the queue holds the user
		// check's token pair when this request goes out.
		DmmOlgIdOAuthRequestQueue.setTokenWithSecret(userCheck.getOAuthToken(), userCheck.getOAuthTokenSecret());
		// The validity URL is converted with Util.toServerURL. The request also carries the
		// security token, the token pair and the configured signature public key.
		DmmMakeRequest request = new DmmMakeRequest(Util.toServerURL(endpoint.getOlgIdValidityCheckURL()), mRedirectUrl,
				postParameter, userCheck.getSecurityToken(), userCheck.getOAuthToken(), userCheck.getOAuthTokenSecret(),
				mSetting.getOAuthSignaturePublicKey(), new DmmMakeRequest.Callback() {
					@Override
					public void onSuccess(DmmMakeRequestResult result) {
						DmmMakeRequestResult.CallbackResponse response = result.getCallbackResponse();
						// Success needs the callback response itself to report success; the result
						// combines the user ID from the check with the response code and body.
						if (response.isSuccess()) {
							callback.onSuccess(DmmOlgIdImpl.this,
									new DmmOlgIdResultImpl(userCheck.getUserId(), response.getCode(), response.getBody()));
						} else {
							// The error number is 0 here; the callback response code and body
							// identify the failure instead.
							callback.onFailure(DmmOlgIdImpl.this, progress, new DmmOlgIdResultImpl(
									DmmOlgIdResult.ErrorKind.OlgIdValidityError, 0, response.getCode(), response.getBody()));
						}
					}

					@Override
					public void onError(VolleyError error) {
						callback.onFailure(DmmOlgIdImpl.this, progress, createErrorResult(error, progress));
					}

					@Override
					public void onParseError(Exception e) {
						callback.onFailure(DmmOlgIdImpl.this, progress,
								new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.Unknown, e, progress));
					}
				});
		request.setRetryPolicy(new DmmOlgIdRetryPolicy());
		DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
	}

	/**
	 * HTTP ステータスがあれば HttpStatusError、無ければ NetworkError.
	 */
	private static DmmOlgIdResult createErrorResult(VolleyError error, DmmGetOlgIdProgress progress) {
		NetworkResponse response = error.networkResponse;
		// Example: status 404 gives 404 / 100 = 4, so the result is HttpStatusError carrying 404;
		// a 2xx status, or no response at all, gives NetworkError.
		if (response != null && response.statusCode / 100 != 2) {
			return new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.HttpStatusError, response.statusCode, error, progress);
		}
		return new DmmOlgIdResultImpl(DmmOlgIdResult.ErrorKind.NetworkError, error, progress);
	}

	@Override
	public boolean login(Activity activity) {
		// Returns true without any UI when already logged in; false means the agent's login screen
		// was started.
		if (isLoggedIn()) {
			return true;
		}
		mAgent.startLoginActivity(activity);
		return false;
	}

	@Override
	public void logout() {
		mAgent.logout();
		// Cleared here so the next registerProfile opens the screen again until a new user check
		// succeeds.
		mIsProfileRegistered = false;
	}

	@Override
	public boolean isLoggedIn() {
		return mAgent.isLoggedIn();
	}

	@Override
	public boolean isSandbox() {
		return mSetting.isSandbox();
	}

	@Override
	public void updateAccessToken(DmmOlgIdAccessTokenCallback callback) {
		DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.UPDATE_ACCESS_TOKEN;
		// Each token call reports REQUIRE_LOGIN synchronously and never reaches the agent when
		// logged out.
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
			return;
		}
		mAgent.updateAccessToken(toApiCallBack(callback, kind));
	}

	@Override
	public void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback) {
		DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.EXTEND_ACCESS_TOKEN;
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
			return;
		}
		// Extension is refused once the token has already expired; that case is reported as
		// ACCESS_TOKEN_EXPIRED rather than sent to the agent.
		if (isAccessTokenExpired()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.ACCESS_TOKEN_EXPIRED);
			return;
		}
		mAgent.extendAccessToken(toApiCallBack(callback, kind));
	}

	@Override
	public void publishInternalSession(DmmOlgIdAccessTokenCallback callback) {
		DmmOlgIdAccessTokenCallback.Kind kind = DmmOlgIdAccessTokenCallback.Kind.PUBLISH_INT_SESSION;
		if (!isLoggedIn()) {
			callback.onFailure(this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.REQUIRE_LOGIN);
			return;
		}
		mAgent.publishIntSession(toApiCallBack(callback, kind));
	}

	/**
	 * サーバーのエラーは onApiFailure、応答の無い失敗は UNKNOWN.
	 */
	private ApiCallBack toApiCallBack(final DmmOlgIdAccessTokenCallback callback, final DmmOlgIdAccessTokenCallback.Kind kind) {
		// Adapts the caller's callback so every agent result is reported with this instance and
		// the same kind.
		return new ApiCallBack() {
			@Override
			public void onSuccess(ApiResult apiResult) {
				callback.onSuccess(DmmOlgIdImpl.this, kind);
			}

			@Override
			public void onFailed(ApiResult apiResult) {
				// A null result and a result without an error object both end in UNKNOWN.
				if (apiResult != null && apiResult.getError() != null) {
					callback.onApiFailure(DmmOlgIdImpl.this, kind, apiResult.getError().getErrorCode(),
							apiResult.getError().getErrorMessage());
				} else {
					callback.onFailure(DmmOlgIdImpl.this, kind, DmmOlgIdAccessTokenCallback.ErrorKind.UNKNOWN);
				}
			}
		};
	}

	@Override
	public boolean isAbleUpdateAccessToken() {
		return mAgent.isAbleUpdateAccessToken();
	}

	@Override
	public boolean isAccessTokenExpired() {
		return mAgent.isAccessTokenExpired();
	}

	@Override
	public boolean registerProfile(Activity activity) {
		if (mIsProfileRegistered) {
			return true;
		}
		// The outcome arrives in the calling Activity's onActivityResult under
		// REQUEST_REGISTER_PROFILE_ACTIVITY.
		activity.startActivityForResult(new Intent(activity, DmmOlgIdProfileRegisterWebViewActivity.class),
				REQUEST_REGISTER_PROFILE_ACTIVITY);
		return false;
	}

	@Override
	public boolean registerUser(Activity activity) {
		// Like login: returns true when already logged in, otherwise starts the agent's register
		// screen and returns false.
		if (isLoggedIn()) {
			return true;
		}
		mAgent.startRegisterActivity(activity);
		return false;
	}

	@Override
	public String getApplicationID() {
		return mSetting.getApplicationID();
	}

	@Override
	public Date getAccessTokenExpirationDate() {
		return mAgent.getAccessTokenExpirationDate();
	}

	@Override
	public boolean isAdult() {
		return mSetting.isAdult();
	}
}
