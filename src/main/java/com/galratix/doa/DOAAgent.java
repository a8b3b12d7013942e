/*
 * Keeps the OAuth client settings and the tokens issued to the user, and starts the token and
 * session-ID requests through ApiTask. One agent is built from explicit arguments or from
 * assets/setting.xml. Its constructor picks the base URL from an environment number, writes the
 * client settings to the private "pref_doa" SharedPreferences and starts CookieSyncManager. Token
 * requests carry a Basic header made from the client ID and secret, and the session request
 * carries the stored access token as Bearer. logout empties the stored tokens and then rebuilds
 * the WebView cookies without the session entries.
 */
package com.galratix.doa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.galratix.android.util.Util;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.async.ApiDataParser;
import com.galratix.doa.async.ApiTask;
import com.galratix.doa.async.parser.AuthorizationBasicParser;
import com.galratix.doa.async.parser.ExtendAccessTokenExpirationParser;
import com.galratix.doa.async.parser.PublishDmmSessionIdParser;
import com.galratix.doa.async.parser.UpdateAccessTokenParser;
import com.galratix.doa.common.GrantType;
import com.galratix.doa.common.RequestType;
import com.galratix.doa.connect.ApiHeader;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.login.activity.DOALoginActivity;
import com.galratix.doa.login.fragment.LoginDialogFragment;
import com.galratix.doa.login.parts.UpdateTokenSuccessListener;
import com.galratix.doa.util.StringUtils;
import com.galratix.doa.util.XmlParseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DOA機能のAgentクラス。<br>
 * <br>
 * DOA認証をする場合に必要なコンテキスト、リダイレクトURL、クライアントID、 クライアントシークレットをフィールドとして扱う.<br>
 * 各IDやShared Preferences
 * (*1)に保存したトークン等を取得する際にもこのクラスインスタンスを使用する。
 */
public final class DOAAgent {

    /**
     * Built by the five-argument getInstance; the other overloads return it, and getInstance()
     * yields null until it exists.
     */
    private static DOAAgent INSTANCE = null;

    private static final String TAG = "DOAAgent";

    // 環境切り替え
    private String BASIC_URL;

    private Context context;

    private String redirectUrl;

    private String clientId;

    private String clientSecret;

    /**
     * Shared map keyed redirect_uri, client_id, client_secret and environment_switch. Once an
     * agent is built it holds only these four keys, even if setting.xml had more, because the
     * five-argument getInstance replaces it.
     */
    private static Map<String, String> params;

    private SharedPreferences pref;

    /**
     * The client settings are saved on every construction, so the arguments overwrite whatever an
     * earlier run stored.
     */
    private DOAAgent(final Context context, final String redirectUrl, final String clientId, final String clientSecret, String environment) {
        this.context = context;

        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;

        pref = context.getSharedPreferences(
                "pref_doa", Context.MODE_PRIVATE);

        // Integer.valueOf throws NumberFormatException for a null or non-numeric environment. 0, 1
        // and 2 select three different bases, and 3 reuses the base of 1. Any other number leaves
        // BASIC_URL null.
        switch (Integer.valueOf(environment)) {
            case 0:
                BASIC_URL = "https://evo.dmmapis.com/connect/v1/";
                break;
            case 1:
                BASIC_URL = "https://stg.gateway.galratix.com/connect/v1/";
                break;
            case 2:
                BASIC_URL = "https://dev.gateway.galratix.com/connect/v1/";
                break;
            case 3:
                BASIC_URL = "https://stg.gateway.galratix.com/connect/v1/";
            default:
                break;
        }
        // Applied after the switch, so when SERVER_URL_PROPERTY is set it replaces scheme and host
        // and keeps the /connect/v1/ path; a null BASIC_URL passes through.
        BASIC_URL = Util.toServerURL(BASIC_URL);

        saveClientId(clientId);
        saveClientSecret(clientSecret);
        saveRedirectUrl(redirectUrl);

        // Creating the sync manager here lets clearCookies and renewalCookie call
        // CookieSyncManager.getInstance, which would throw before createInstance.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * DOAAgent シングルトンインスタンス取得メソッド。<br>
     * コンストラクタのパラメータが必要なので、初回呼び出し時にこのメソッドを
     * 使用して構築をする。<br>
     * <br>
     * 次回以降の呼び出しは{@link #getInstance()}で事足りる。
     * 
     * @param context コンテキスト
     * @param redirectUrl リダイレクトURL
     * @param clientId クライアントID
     * @param clientSecret クライアントシークレット
     * @param environment 環境切り替え
     * @return DOAAgent
     */
    public static DOAAgent getInstance(final Context context, final String redirectUrl, 
            final String clientId, final String clientSecret, final String environment) {
        // The arguments are used only on the first call. Later calls return the existing agent
        // unchanged, even with another environment or client.
        if (INSTANCE == null) {
            INSTANCE = new DOAAgent(context, redirectUrl, clientId, clientSecret,environment);
            params = new HashMap<String, String>();
            params.put("redirect_uri", redirectUrl);
            params.put("client_id", clientId);
            params.put("client_secret", clientSecret);
            params.put("environment_switch", environment);
        }
        return INSTANCE;
    }

    public static DOAAgent getInstance(final Context context) throws XmlPullParserException,
            FileNotFoundException {
        if (INSTANCE != null) {
            return INSTANCE;
        } else {
            try {
                // Builds the agent from the four entries of assets/setting.xml. An IOException in
                // this block becomes FileNotFoundException, and XmlPullParserException passes
                // through to the caller.
                InputStream is = context.getResources().getAssets().open("setting.xml");
                params = XmlParseUtil.getElements(is);
                DOAAgent.getInstance(context, params.get("redirect_uri"), params.get("client_id"),
                        params.get("client_secret"), params.get("environment_switch"));
            } catch (IOException e) {
                throw new FileNotFoundException("assetsフォルダの中に、setting.xmlのファイルを置いてください。");
            }
        }
        return INSTANCE;
    }

    /**
     * DOAAgent シングルトンインスタンス取得メソッド。<br>
     * 初期化後であれば{@link #getInstance(Context, String, String, String, String)}ではなく、
     * こちらを使用する。
     * 
     * @return DOAAgent インスタンスオブジェクト
     */
    public static DOAAgent getInstance() {
        return INSTANCE;
    }

    /**
     * 認可コードを取得するメソッド。<br>
     * SharedPreferences (*1)から取得する
     * 
     * @return 認可コード
     */
    public String getAuthorizationCodeFromSharedPreferences() {
        // Returns "" when no code has been saved, which is also the state after logout.
        return pref.getString("pref_key_auth_code", "");
    }

    /**
     * 認可コードを取得するメソッド。<br>
     * ログイン画面から取得する。
     * 
     * @param uri URL
     * @return 認可コード
     */
    public String getAuthorizationCodeFromUrl(final String uri) {
        Uri u = Uri.parse(uri);
        // Returns the decoded value of the code query parameter, or null when the URL has none;
        // nothing is saved.
        return u.getQueryParameter("code");
    }

    /**
     * SharedPreferences にクライアントIDを保存する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveClientId(final String id) {
        // commit writes before returning, so a read right after sees the value; its boolean result
        // is ignored.
        pref.edit().putString("pref_key_client_id", id).commit();
    }

    /**
     * SharedPreferences からクライアントIDを取得する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     * 
     * @return クライアントID
     */
    public String getClientId() {
        // Also reloads the clientId field, which is the field the token requests read to build the
        // Basic header.
        clientId = pref.getString("pref_key_client_id", "");
        return clientId;
    }

    /**
     * SharedPreferences にシークレットキーを保存する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveClientSecret(final String secret) {
        pref.edit().putString("pref_key_client_secret", secret).commit();
    }

    /**
     * SharedPreferences からシークレットキーを取得する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     * 
     * @return シークレットキー
     */
    public String getClientSecret() {
        // Reloads clientSecret, which is read for the Basic header the same way as clientId.
        clientSecret = pref.getString("pref_key_client_secret", "");
        return clientSecret;
    }

    /**
     * SharedPreferences にリダイレクトURLを保存する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveRedirectUrl(final String redirectUrl) {
        pref.edit().putString("pref_key_redirect_url", redirectUrl).commit();
    }

    /**
     * SharedPreferences からリダイレクトURLを取得する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     * 
     * @return リダイレクトURL
     */
    public String getRedirectUrl() {
        // publishToken(callBack, code) sends this stored value as redirect_uri.
        redirectUrl = pref.getString("pref_key_redirect_url", "");
        return redirectUrl;
    }

    /**
     * 認可コードを保存する。<br>
     * <br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveAuthorizationCode(final String code) {
        pref.edit().putString("pref_key_auth_code", code).commit();
    }

    /**
     * アクセストークンを保存する。<br>
     * <br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveAccessToken(final String token) {
        pref.edit().putString("pref_key_access_token", token).commit();
    }

    /**
     * アクセストークンを取得する。<br>
     * 
     * @return アクセストークン
     */
    public String getAccessToken() {
        // Sent as the Bearer value by publishDmmSessionId and as the default by
        // extendAccessTokenExpiration; "" after logout.
        return pref.getString("pref_key_access_token", "");
    }

    /**
     * アクセストークンのToken Typeを保存する。<br>
     * <br>
     * OAuth認 証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveAccessTokenType(final String type) {
        pref.edit().putString("pref_key_access_token_type", type).commit();
    }

    /**
     * アクセストークンのToken Typeを取得する。<br>
     * <br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     * 
     * @return Token Type
     */
    public String getAccessTokenType() {
        return pref.getString("pref_key_access_token_type", "");
    }

    /**
     * アクセストークンの有効期限を保存する。<br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveAccessTokenExpiration(final String expiration) {
        pref.edit().putString("pref_key_access_token_expiration", expiration).commit();
    }

    /**
     * アクセストークンの有効期限を取得する。<br>
     * 
     * @return 有効期限
     */
    public String getAccessTokenExpiration() {
        // Holds seconds as decimal text; updateAccessToken multiplies it by 1000 to compare it
        // with milliseconds.
        return pref.getString("pref_key_access_token_expiration", "");
    }

    /**
     * アクセストークンのスコープを保存する。<br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveAccessTokenScope(final String scope) {
        pref.edit().putString("pref_key_access_token_scope", scope).commit();
    }

    /**
     * アクセストークンのスコープを取得する。<br>
     * 
     * @return スコープ
     */
    public String getAccessTokenScope() {
        return pref.getString("pref_key_access_token_scope", "");
    }

    /**
     * リフレッシュトークンを保存する。<br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveRefreshToken(final String token) {
        pref.edit().putString("pref_key_refresh_token", token).commit();
    }

    /**
     * リフレッシュトークンを取得する。<br>
     * 
     * @return リフレッシュトークン
     */
    public String getRefreshToken() {
        // Default refresh token for updateAccessToken(callBack, scope); "" after logout.
        return pref.getString("pref_key_refresh_token", "");
    }

    /**
     * IDトークンを保存する。<br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveIdToken(final String token) {
        pref.edit().putString("pref_key_id_token", token).commit();
    }

    /**
     * IDトークンを取得する。<br>
     * 
     * @return IDトークン
     */
    public String getIdToken() {
        return pref.getString("pref_key_id_token", "");
    }

    /**
     * ユニークIDを保存する。<br>
     * OAuth認証処理を行った後のデータとして保持するが、DMMアカウントIDとは
     * ことなる点に注意すること。<br>
     * このメソッドは内部的に使用し、このライブラリを使用するうえで特に使う メソッドではない。
     */
    public void saveUniqueId(final String uniqueId) {
        pref.edit().putString("pref_key_unique_id", uniqueId).commit();
    }

    /**
     * ユニークIDを取得する。<br>
     * 
     * @return ユニークID
     */
    public String getUniqueId() {
        return pref.getString("pref_key_unique_id", "");
    }

    /**
     * セキュアIDを保存する。<br>
     * OAuth認証処理を行った後のデータとして保持する。<br>
     * 基本的には内部的に使用し、表に出てくるメソッドではない。
     */
    public void saveSecureId(final String secureId) {
        pref.edit().putString("pref_key_secure_id", secureId).commit();
    }

    public String getSecureId() {
        return pref.getString("pref_key_secure_id", "");
    }

    /**
     * ユーザIDを取得する。<br>
     * IDトークンから取得する。
     * 
     * @return ユーザID
     */
    public String getUserId() {
        // Stays null when no ID token is stored, or when the decoded claims are not JSON or lack
        // user_id, because the JSONException is caught.
        String ret = null;

        String jwt = pref.getString("pref_key_id_token", "");
        if (!StringUtils.isEmpty(jwt)) {
            try {
                JSONObject json = new JSONObject(ApiDataParser.getClaimsFromJWT(jwt));
                ret = json.getString("user_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * トークンの発行を要求する。<br>
     * この時、{@link ApiCallBack}は必須である。返却値に成功/失敗が入って返って来る。
     * 
     * @param callBack コールバックリスナー
     * @param code 認可コード
     */
    public void publishToken(final ApiCallBack callBack, final String code) {
        // Uses the redirect URL from preferences and AuthorizationBasicParser for the response.
        publishToken(callBack, new AuthorizationBasicParser(), code, getRedirectUrl());
    }
    
    /**
     * トークンの発行を要求する。<br>
     * この時、{@link ApiCallBack}は必須である。返却値に成功/失敗が入って返って来る。
     * 
     * @param callBack コールバックリスナー
     * @param parser Parser
     * @param code 認可コード
     * @param redirectUri リダイレクトURL
     */
    public void publishToken(final ApiCallBack callBack, final ApiDataParser parser, final String code, final String redirectUri) {
        ApiTask task = new ApiTask(this.context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());

        // Header設定
        String base64 = Base64.encodeToString((clientId + ':' + clientSecret).getBytes(), Base64.NO_WRAP);
        ApiHeader header = new ApiHeader("Authorization", "Basic " + base64);
        task.setHeader(header);

        // Parameter設定
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Authorization-code grant; code and redirectUri are sent exactly as given.
        params.add(new BasicNameValuePair("grant_type", GrantType.AUTHORIZATION_CODE.getType()));
        params.add(new BasicNameValuePair("code", code));
        params.add(new BasicNameValuePair("redirect_uri", redirectUri));

        // 実行
        task.execute(params);

    }

    /**
     * トークンを更新する。<br>
     * 更新に失敗した場合はログアウトし、ログイン画面を表示する。
     * @param parent Activity
     * @param listener UpdateTokenSuccessListener
     * @param scope スコープ
     * @param isFullScreen true: ログイン画面をActivityで表示, false: ダイアログで表示
     */
    public void updateAccessToken(
            final FragmentActivity parent,
            final UpdateTokenSuccessListener listener,
            final String scope,
            final boolean isFullScreen) {

        // On failure, tokens and cookies are cleared before the login screen opens, so login
        // starts without a session; the listener is told of the failure last.
        ApiCallBack callBack = new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                listener.onSuccess(apiResult);
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                logout();

                LoginDialogFragment dialog;
                // In full-screen mode the caller's onActivityResult receives 357 when
                // DOALoginActivity returns; the dialog branch gives no result code.
                int REQUEST_CODE = 357;
                if (isFullScreen) {
                    Intent intent = new Intent(parent, DOALoginActivity.class);
                    parent.startActivityForResult(intent, REQUEST_CODE);
                } else {
                    dialog = new LoginDialogFragment();
                    dialog.show(parent.getSupportFragmentManager(), "");
                }
                listener.onFailed(apiResult);
            }
        };

        updateAccessToken(callBack, scope);
    }

    /**
     * トークンを更新する。<br>
     * 更新に失敗した場合はログアウトする。
     * @param parent Activity
     * @param listener UpdateTokenSuccessListener
     * @param scope スコープ
     */
    public void updateAccessToken(
            final FragmentActivity parent,
            final UpdateTokenSuccessListener listener,
            final String scope) {

        ApiCallBack callBack = new ApiCallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                listener.onSuccess(apiResult);
            }

            @Override
            public void onFailed(ApiResult apiResult) {
                // Unlike the overload above, this only logs out and leaves any login screen to the
                // listener.
                logout();
                listener.onFailed(apiResult);
            }
        };

        updateAccessToken(callBack, scope);
    }

    /**
     * alias: updateAccessToken(callBack, new UpdateAccessTokenParser(), getRefreshToken(), scope) と同じ.
     * @param callBack ApiCallBack
     * @param scope スコープ
     */
    public void updateAccessToken(
            final ApiCallBack callBack,
            final String scope) {
        // Sends the stored refresh token with UpdateAccessTokenParser.
        updateAccessToken(callBack, new UpdateAccessTokenParser(), getRefreshToken(), scope);
    }

    /**
     * トークンを更新する。<br>
     * 有効期限まで1時間以上ある場合は更新せず、即時に成功を通知する。
     * @param callBack コールバックリスナー
     * @param parser Parser
     * @param refreshToken リフレッシュトークン
     * @param scope スコープ
     */
    public void updateAccessToken(
            final ApiCallBack callBack,
            final ApiDataParser parser,
            final String refreshToken,
            final String scope) {
        //現時刻＋1時間と期限日数を比較し、現時刻＋1時間が先の場合のみトークン更新
        final long DEFAULT_TIME = 1000 * 60 * 60;
        //秒からミリ秒に変換する
        // No expiration is stored before the first login; the refresh is then tried (and fails without a refresh token).
        long expiration = StringUtils.isEmpty(getAccessTokenExpiration()) ? 0 : Long.parseLong(getAccessTokenExpiration()) * 1000;
        // Compares now plus one hour with the expiry in milliseconds. If the expiry is 7,200 s
        // from now, now+3,600,000 ms is earlier and nothing is sent. If the expiry is 1,800 s from
        // now, it is later and a refresh is sent.
        Date date = new Date(System.currentTimeMillis() + DEFAULT_TIME);
        Date expirationDate = new Date(expiration);
        int value = date.compareTo(expirationDate);
        // A refresh happens only when less than an hour remains, the token has expired, or no
        // expiry is stored (expiration 0); equal times give 0 and no refresh.
        if (value > 0) {
            ApiTask task = new ApiTask(this.context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());
            // Header設定
            String base64 = Base64.encodeToString((clientId + ':' + clientSecret).getBytes(), Base64.NO_WRAP);
            ApiHeader header = new ApiHeader("Authorization", "Basic " + base64);
            task.setHeader(header);

            // Parameter設定
            // grant_typeのみ別。
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("grant_type", GrantType.REFRESH_TOKEN.getType()));
            params.add(new BasicNameValuePair("refresh_token", refreshToken));
            // The scope parameter is added only when StringUtils.isBlank reports it non-blank.
            if(!StringUtils.isBlank(scope)) {
                params.add(new BasicNameValuePair("scope", scope));
            }
            // 実行
            task.execute(params);
        } else {
            // The instanceof test is false only for null, so a null callBack gets nothing.
            // Otherwise onSuccess receives a new ApiResult with result code "0", and no request is
            // made.
            if (callBack instanceof ApiCallBack) {
                ApiResult ret = new ApiResult();
                ret.setResultCode(String.valueOf(0));
                callBack.onSuccess(ret);
            }
        }
    }

    /**
     * アクセストークン有効期限を延伸する。<br>
     * @param callBack コールバックリスナー
     */
    public void extendAccessTokenExpiration(final ApiCallBack callBack) {
        // Uses the stored access token and ExtendAccessTokenExpirationParser.
        extendAccessTokenExpiration(callBack, new ExtendAccessTokenExpirationParser(), getAccessToken());
    }

    /**
     * アクセストークン有効期限を延伸する。<br>
     * 
     * @param callBack コールバックリスナー
     * @param parser Parser
     * @param accessToken アクセストークン
     */
    public void extendAccessTokenExpiration(final ApiCallBack callBack, final ApiDataParser parser, final String accessToken) {
        ApiTask task = new ApiTask(this.context, callBack, parser, BASIC_URL + RequestType.TOKEN.getType());

        // Header設定
        String base64 = Base64.encodeToString((clientId + ':' + clientSecret).getBytes(), Base64.NO_WRAP);
        ApiHeader header = new ApiHeader("Authorization", "Basic " + base64);
        task.setHeader(header);

        // Parameter設定
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same endpoint and Basic header as publishToken, but sends the exchange grant and the
        // current access token instead of a code.
        params.add(new BasicNameValuePair("grant_type", GrantType.EXCHANGE_TOKEN.getType()));
        params.add(new BasicNameValuePair("access_token", accessToken));

        // 実行
        task.execute(params);
    }

    /**
     * セッションIDの発行処理。<br>
     * 
     * @param callBack コールバックリスナー
     * @param userId ユーザID
     */
    public void publishDmmSessionId(final ApiCallBack callBack, final String userId) {
        publishDmmSessionId(callBack, new PublishDmmSessionIdParser(), userId);
    }

    /**
     * セッションIDの発行処理。<br>
     * ユーザIDはIDトークンから取得したものを送信する。
     * 
     * @param callBack コールバックリスナー
     * @param parser Parser
     * @param userId ユーザID
     */
    public void publishDmmSessionId(final ApiCallBack callBack, final ApiDataParser parser, final String userId) {
        // Targets the session-ID endpoint and authenticates with the stored access token rather
        // than client credentials.
        ApiTask task = new ApiTask(this.context, callBack, parser, BASIC_URL + RequestType.ISSUE_SESSION_ID.getType());

        // Header設定
        ApiHeader header = new ApiHeader("Authorization", "Bearer " + getAccessToken());
        task.setHeader(header);

        // Parameter設定
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The value comes from the stored ID token through getUserId, so it is non-null only while
        // a usable ID token is stored.
        params.add(new BasicNameValuePair("user_id", getUserId()));

        // 実行
        task.execute(params);
    }

    /**
     * DOA認証で使用するCookie情報をクリアする。<br>
     * 他のCookieは削除しないように、一旦全て消した後に対象外のCookieを戻している。<br>
     * ドメインごとの対応なので、.dmm.co.jp 、 .dmm.comの両方に対して操作する。
     */
    @SuppressWarnings("deprecation")
	public void clearCookies() {
        String cookie1;
        String cookie2;
        boolean isValue;
        CookieSyncManager syncManager = CookieSyncManager.createInstance(this.context);
        syncManager.startSync();
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // Expired cookies go first, so they are not read back and restored below.
        mCookieManager.removeExpiredCookie();

        CookieSyncManager.getInstance().sync();

        // getCookie returns only name=value pairs joined by "; ", or null when there are none.
        // Restored cookies therefore lose their original path, expiry and flags, and cookies of
        // every other host are removed for good.
        cookie1 = mCookieManager.getCookie("https://www.galratix.com");
        // 自分の以外を消すので保存
        cookie2 = mCookieManager.getCookie("https://www.dmm.co.jp");
        // 一旦消す
        mCookieManager.removeAllCookie();

        CookieSyncManager.getInstance().sync();
        // 元に戻す
        renewalCookie(cookie1, isValue = false);
        // The assignment sets isValue inline; .galratix.com is restored first with false, then
        // .dmm.co.jp with true.
        renewalCookie(cookie2, isValue = true);
    }

    /**
     * Splits a saved header on ";" and sets each pair that holds no session value back on one
     * domain: isAdult true selects the domain of the second saved host, false that of the first.
     * Pairs after the first keep a leading space from the separator.
     */
    private void renewalCookie(final String cookie, final boolean isAdult) {
        // A cookie string with a single pair is restored too. The '&' evaluates both sides, but the
        // null check on the left of && still guards it.
        if (cookie != null && !"".equals(cookie)) {
            String[] array1 = cookie.split(";");
            boolean flg;
            for (String value : array1) {
                // contains matches anywhere in the pair, so "secid=abc" is dropped and so is
                // "my_secid=1", while "lang=ja" is kept.
                flg = value.contains("secid=");
                flg = flg | value.contains("althash=");
                flg = flg | value.contains("has_althash=");
                flg = flg | value.contains("INT_SESID=");
                if (!flg) {
                    if (isAdult) {
                        CookieManager.getInstance().setCookie(".dmm.co.jp", value);
                    } else {
                        CookieManager.getInstance().setCookie(".galratix.com", value);
                    }
                    // Syncs after each restored pair, not once at the end.
                    CookieSyncManager.getInstance().sync();
                }
            }
        }
    }

    /**
     * Access token type and scope also stay in preferences; clearCookies then strips the session
     * cookies.
     */
    public void logout() {
        // Clears the token values and token expiry to empty strings rather than removing the keys;
        // client settings stay stored.
        saveAccessToken("");
        saveAccessTokenExpiration("");
        saveAuthorizationCode("");
        saveIdToken("");
        saveRefreshToken("");
        saveUniqueId("");
        saveSecureId("");
        clearCookies();
    }

    public Map<String, String> getParams() {
        // Returns the shared static map itself, which is null until a getInstance overload has
        // filled it.
        return params;
    }
}
