package com.galratix.android.sdk.olgid;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.error.DmmOlgIdUninitializedException;

import java.util.Date;

/**
 * OlgIdの取得や、認証処理のフレームワーク
 * 
 * <p>OlgIdの取得・認証は以下の様なステップで行います。
 * <ol>
 * <li>{@link #login(Activity) login()}でDMMにログインする(OAuth認証）</li>
 * <li>{@link #registerProfile(Activity)}でDMM側のDBにプロファイル登録があるかチェックする</li>
 * <li>{@link #getOlgId(DmmGetOlgIdCallback, String)}で、DMMからその状態を取得する</li>
 * </ol>
 * </p>
 *
 */
public abstract class DmmOlgId {

	/** ログインもしくは新規登録を行うActivity遷移のリクエストコード */
	public static final int REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY = 0xee42a;

	/** 新規登録を行うActivity遷移のリクエストコード */
	public static final int REQUEST_REGISTER_PROFILE_ACTIVITY = 0x5b500;

	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_ALREADY_REGISTERED = "already_register";

	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_USER_CHECK = "user_check";
	
	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_FATAL_ERROR = "fatal_error";

	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_NETWORK = "network";
	
	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_HTTP_STATUS = "http_status";
	
	/**
	 * 新規登録の結果を戻す際のインテントのキー
	 */
	public static final String RESULT_INTENT_KEY_REGISTER_PROFILE_UNKNOWN_ERROR = "unknown";
	
	/**
	 * ログインもしくは新規登録を行う際の結果コード
	 */
	public static final int RESULT_CODE_LOGIN_REGISTER_NG = 0x3a3a3;

	/**
	 * 新規登録を行う際の結果コード
	 */
	public static final int RESULT_CODE_REGISTER_PROFILE_NG = 0x8b4a6;

	/**
	 * Holds the single SDK instance; it is set once by initializeSDK and never replaced, so later
	 * initializeSDK calls with different settings are ignored.
	 */
	private static DmmOlgId sInstance = null;

	/**
	 * Throws instead of creating an instance lazily, because construction needs a Context and
	 * configuration that only initializeSDK receives. Call initializeSDK first, typically from
	 * Application.onCreate.
	 */
	public static DmmOlgId getInstance() {
		if (sInstance == null) {
			throw new DmmOlgIdUninitializedException(DmmOlgId.class.getSimpleName() + " is not initialized.");
		}
		return sInstance;
	}

	/**
	 * DmmOlgIdを初期化する
	 * 
	 * <p>AndroidManifest に登録された Application クラスから呼び出される。</p>
	 * 
	 * @param context コンテキスト
	 * @param xmlId Configuration XMLリソースのID
	 */
	public static synchronized void initializeSDK(Context context, int xmlId) {
		// Only the first initialization wins; a second call, even with another XML resource,
		// leaves the existing instance untouched.
		if (sInstance == null) {
			sInstance = new DmmOlgIdImpl(context, xmlId);
		}
	}

	/**
	 * DmmOlgIdを初期化する
	 * 
	 * <p>AndroidManifest に登録された Application クラスから呼び出される。</p>
	 * 
	 * @param context コンテキスト
	 * @param applicationId Application ID
	 * @param consumerKey Consumer Key
	 * @param consumerSecret Consumer Secret
	 * @param authenticationClientId Authentication Client ID (本番環境の場合は必須）
	 * @param authenticationClientSecret Authentication Client Secret (本番環境の場合は必須）
	 * @param redirectUrl Redirect URL
	 * @param environment 実行環境
	 * @param developmentMode 開発モード
	 */
	public static synchronized void initializeSDK(Context context,
			/* Application ID */String applicationId,
			/* Consumer Key */String consumerKey,
			/* Consumer Secret */String consumerSecret,
			/* Authentication Client ID */String authenticationClientId,
			/* Authentication Client Secret */String authenticationClientSecret,
			/* Redirect URL */String redirectUrl,
			/* 実行環境 */String environment,
			/* 開発モード */String developmentMode) {

		// Delegates with a null signature public key, so callers of this overload get no signature
		// verification key configured.
		initializeSDK(context, applicationId, consumerKey, consumerSecret,
				authenticationClientId, authenticationClientSecret, redirectUrl,
				environment, developmentMode, null);
	}

	/**
	 * DmmOlgIdを初期化する
	 * 
	 * <p>AndroidManifest に登録された Application クラスから呼び出される。</p>
	 * 
	 * @param context コンテキスト
	 * @param applicationId Application ID
	 * @param consumerKey Consumer Key
	 * @param consumerSecret Consumer Secret
	 * @param authenticationClientId Authentication Client ID (本番環境の場合は必須）
	 * @param authenticationClientSecret Authentication Client Secret (本番環境の場合は必須）
	 * @param redirectUrl Redirect URL
	 * @param environment 実行環境
	 * @param developmentMode 開発モード
	 * @param oauthSignaturePublicKey 署名検証用の公開鍵
	 */
	public static synchronized void initializeSDK(Context context,
			/* Application ID */String applicationId,
			/* Consumer Key */String consumerKey,
			/* Consumer Secret */String consumerSecret,
			/* Authentication Client ID */String authenticationClientId,
			/* Authentication Client Secret */String authenticationClientSecret,
			/* Redirect URL */String redirectUrl,
			/* 実行環境 */String environment,
			/* 開発モード */String developmentMode,
			/* 署名検証用の公開鍵 */String oauthSignaturePublicKey) {

		// Same first-call-wins rule as the XML overload; because all initializeSDK overloads are
		// static synchronized on the same class, two threads cannot both see null and create two
		// instances.
		if (sInstance == null) {
			sInstance = new DmmOlgIdImpl(context, applicationId,
					consumerKey, consumerSecret, authenticationClientId,
					authenticationClientSecret, redirectUrl, environment,
					developmentMode, oauthSignaturePublicKey);
		}
	}

	/**
	 * Public no-argument constructor for subclasses; creating one directly does not register it as
	 * the instance returned by getInstance.
	 */
	public DmmOlgId() {
	}

	/**
	 * 適切かどうかのチェックで使用したintIdのハッシュ値文字列を返します。
	 * @return 適切かどうかのチェックで使用したintIdのハッシュ値文字列。チェック出来ていなければnull
	 */
	public abstract String getUniqueID();

	/**
	 * 取得に成功したOlgId用のハッシュ値文字列を返します。
	 * @return OlgIdのハッシュ値文字列。有効でなければ無効なハッシュ値が入ります。
	 */
	public abstract String getSecureID();

	/**
	 * OlgIdの取得処理を開始します。
	 * 
	 * <p>
	 * この関数が呼ばれた際に、内部では幾つかの処理を行っています。
	 * それぞれの処理の結果やエラーは、{@link DmmOlgIdResult} が報告されます。
	 * </p>
	 * 
	 * <ol>
	 * <li>ログイン状態のチェック
	 * <li>アクセストークンの状態チェック
	 * <li>プロファイル登録チェック
	 * <li>OlgIdとその情報の取得
	 * </ol>
	 * 
	 * <p>
	 * それぞれの処理の状態を知りたい場合は {@link DmmOlgIdResult#getCallbackStatusCode()}、 {@link DmmOlgIdResult#getErrorCode()}、 {@link DmmOlgIdResult#getErrorKind()}
	 * を利用して下さい。
	 * </p>
	 * 
	 * @param callback コールバック
	 * @param scope 許可スコープ
	 */
	public abstract void getOlgId(DmmGetOlgIdCallback callback, String scope);

	/**
	 * DMM.com へのログインを行います。
	 * @param activity 呼び出しActivity
	 * @return 既にログイン済みでActivityを呼び出さず trueを返した場合、 {@link Activity#onActivityResult(int, int, Intent)} が呼ばれません
	 */
	public abstract boolean login(Activity activity);

	/**
	 * ログアウトします。
	 */
	public abstract void logout();

	/**
	 * DmmOlgIdSDKを使う上でログインしているかどうか。
	 * @return ログインしていて、OlgId発行に必要な状態にある場合は true。
	 */
	public abstract boolean isLoggedIn();

	/**
	 * DmmOlgIdSDKが sandbox 設定かどうかのチェック
	 * @return テスト環境の(sandbox) 設定の場合は true
	 */
	public abstract boolean isSandbox();

	/**
	 * 保有しているアクセストークンの state 値を更新します。<br>
	 * この更新は非同期処理であり、コールバックで結果を返します。
	 * 
	 * @param callback コールバック
	 */
	public abstract void updateAccessToken(DmmOlgIdAccessTokenCallback callback);

	/**
	 * 取得したアクセストークンの期限を延長します。<br>
	 * この更新は非同期処理であり、コールバックで結果を返します。
	 * 
	 * @param callback コールバック
	 */
	public abstract void extendAccessTokenExpiration(DmmOlgIdAccessTokenCallback callback);

	/**
	 * 内部セッション IDを発行します。<br>
	 * この処理は、非同期処理でありコールバックで結果を返します。
	 * 
	 * @param callback コールバック
	 */
	public abstract void publishInternalSession(DmmOlgIdAccessTokenCallback callback);

	/**
	 * アクセストークンの state 更新が可能かどうか
	 * 
	 * @return 更新可能かどうか。SNSやメール等での場合は不要の場合があるから false が帰って来る場合が有ります。
	 */
	public abstract boolean isAbleUpdateAccessToken();

	/**
	 * アクセストークンの期限切れが切れているかどうか
	 * 
	 * @return 期限切れの場合は true、有効期限内の場合は false
	 */
	public abstract boolean isAccessTokenExpired();

	/**
	 * プロファイル登録が行われているかどうかを調べ、プロファイル登録が必要な場合に
	 * 登録処理を行うActivityへの遷移処理を発行します。<br>
	 * 既にプロファイル登録ずみの場合は true を返し、すぐに制御が帰ってきます。
	 * 新規登録処理のActivityへ遷移した場合は false を返し、 処理結果が
	 * {@link Activity#onActivityResult(int, int, Intent)} で通知されます。
	 * 
	 * @param activity 呼び出しActivity
	 * @return
	 */
	public abstract boolean registerProfile(Activity activity);

	/**
	 * ユーザ登録が行われているかどうかを調べ、ユーザ登録が必要な場合に
	 * 登録処理を行うActivityへの遷移処理を発行します。<br>
	 * @param activity 呼び出しActivity
	 * @return
	 */
	public abstract boolean registerUser(Activity activity);

	/**
	 * その DmmOlgId SDKを動かしている Application ID
	 * @return その DmmOlgId SDKを動かしている Application ID
	 */
	public abstract String getApplicationID();
	
	/**
	 * 取得したアクセストークンの期限の Date オブジェクトを取得します。
	 * @return アクセストークンの期限
	 */
	public abstract Date getAccessTokenExpirationDate();
	
	/**
	 * 成人であるかどうか。
	 *  
	 * @return 成人の場合は true
	 */
	public abstract boolean isAdult();
}
