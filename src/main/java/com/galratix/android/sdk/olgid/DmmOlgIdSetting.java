/*
 * Reads the SDK settings from a string map and chooses the production or the sandbox entry names
 * from its developmentMode entry. It copies the values stored under those names and rejects a map
 * that lacks a required one. The constructor works in a fixed order: it first sets the sandbox
 * flag and the environment, then loadKey picks a Key implementation from that flag, then
 * initialize looks the values up through that Key, and validate throws DmmOlgIdInitializeException
 * at the first missing value. After construction the getters only report stored fields, and the
 * three environment checks compare the stored environment without regard to case.
 */
package com.galratix.android.sdk.olgid;

import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;

import java.io.Serializable;
import java.util.Map;

/**
 * DmmOlgId の設定を保持します。
 *
 */
class DmmOlgIdSetting implements Serializable {

	private static final long serialVersionUID = -3012653047308248473L;

	/*
	 * constants
	 */
	interface Key {
		/**
		 * Each getter returns the name of the map entry to read, not the setting's value. A null
		 * return means the setting has no entry in that key set.
		 */
		String getApplicationID();
		String getConsumerKey();
		String getConsumerSecret();
		String getAuthenticationClientId();
		String getAuthenticationClientSecret();

		// Specification
		interface EnvironmentMode {
			String Key = "environment";

			interface Values {
				String PRODUCTION			="prod"; // 本番
				String STAGING				="stg"; // ステージング
				String DEVELOPMENT			="dev"; // 開発
			}
		}

		interface DevelopmentMode {
			String Key = "developmentMode";

			interface Values {
				/**
				 * Matched without regard to case, so "SANDBOX" or "Sandbox" also selects the
				 * sandbox key set.
				 */
				String SANDBOX	= "sandbox";
			}
		}

		interface OAuthSignaturePublicKey {
			/**
			 * Read under the same name in both modes and never validated, so it may be null.
			 */
			String Key = "oauthSignaturePublicKey";
		}

	}

	/**
	 * 本番環境用のキー定義
	 */
	static final class Production implements Key {
		/**
		 * The getters below return the same literals rather than these constants, so a name change
		 * must be made in both places.
		 */
		public static final String APP_ID						= "appId";
		public static final String AUTHENTICATION_CLIENT_ID 	= "authenticationClientId";
		public static final String AUTHENTICATION_CLIENT_SECRET	= "authenticationClientSecret";
		public static final String CONSUMER_KEY 				= "consumerKey";
		public static final String CONSUMER_SECRET 				= "consumerSecret";

		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getApplicationID()
		 */
		@Override
		public String getApplicationID() {
			return "appId";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getConsumerKey()
		 */
		@Override
		public String getConsumerKey() {
			return "consumerKey";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getConsumerSecret()
		 */
		@Override
		public String getConsumerSecret() {
			return "consumerSecret";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getAuthenticationClientId()
		 */
		@Override
		public String getAuthenticationClientId() {
			return "authenticationClientId";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getAuthenticationClientSecret()
		 */
		@Override
		public String getAuthenticationClientSecret() {
			return "authenticationClientSecret";
		}
	}

	/**
	 * サンドボックス環境用のキー定義
	 */
	static final class Sandbox implements Key {
		/**
		 * There are no client ID or client secret entries in sandbox mode.
		 */
		public static final String APP_ID 							= "appIdSandbox";
		public static final String CONSUMER_KEY 					= "consumerKeySandbox";
		public static final String CONSUMER_SECRET 					= "consumerSecretSandbox";
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getApplicationID()
		 */
		@Override
		public String getApplicationID() {
			return "appIdSandbox";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getConsumerKey()
		 */
		@Override
		public String getConsumerKey() {
			return "consumerKeySandbox";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getConsumerSecret()
		 */
		@Override
		public String getConsumerSecret() {
			return "consumerSecretSandbox";
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getAuthenticationClientId()
		 */
		@Override
		public String getAuthenticationClientId() {
			// Returning null here is acceptable only because validate skips the client ID and
			// client secret checks in sandbox mode.
			return null;
		}
		/* (非 Javadoc)
		 * @see com.galratix.android.sdk.olgid.DmmOlgIdSetting.Key#getAuthenticationClientSecret()
		 */
		@Override
		public String getAuthenticationClientSecret() {
			return null;
		}
	}

	/*
	 * member variables
	 */
	private Key					mConfigurationKey 			= null;
	private String 				mApplicationID;
	private String 				mConsumerKey;
	private String 				mConsumerSecret;
	private String 				mAuthenticationClientID;
	private String 				mAuthenticationClientSecret;
	private String 				mOAuthSignaturePublicKey;
	/**
	 * Decides which key set is read and whether the client ID and client secret are required.
	 */
	private boolean				mIsSandbox					= false;
	private boolean				mIsAdult					= false;
	/**
	 * Holds "prod", or the caller's own spelling of stg or dev.
	 */
	private String				mEnvironment				;

	/**
	 * コンストラクタ
	 * 
	 * <p>
	 * 設定データの読み込みと、その検証を行います。<br>
	 * </p>
	 * 
	 * @param configurations 設定値
	 * 
	 * @throws DmmOlgIdInitializeException
	 *             必須の設定値が無い場合
	 */
	public DmmOlgIdSetting(Map<String, String> configurations) throws DmmOlgIdInitializeException {

		String developmentMode = configurations.get(Key.DevelopmentMode.Key);
		// A missing entry gives null, and equalsIgnoreCase(null) returns false, so the default is
		// production keys.
		mIsSandbox = Key.DevelopmentMode.Values.SANDBOX.equalsIgnoreCase(developmentMode);
		String environmentMode = configurations.get(Key.EnvironmentMode.Key);
		// For example, "Dev" is stored as "Dev", so isDevelop() is true but getEnvironment()
		// returns "Dev". An absent, empty or unknown value such as "test" becomes "prod".
		if (Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(environmentMode)
				|| Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(environmentMode)) {
			mEnvironment = environmentMode;
		} else {
			mEnvironment = Key.EnvironmentMode.Values.PRODUCTION;
		}
		mOAuthSignaturePublicKey = configurations.get(Key.OAuthSignaturePublicKey.Key);

		// loadKey needs mIsSandbox to be set first, and initialize needs the Key that loadKey
		// chooses. Reordering these calls would read the wrong names or fail on a null key.
		loadKey();
		initialize(configurations);
	}

	/**
	 * 環境に合わせてキーをロードします。
	 */
	private void loadKey() {
		if (mIsSandbox) {
			mConfigurationKey = new Sandbox();
		} else {
			mConfigurationKey = new Production();
		}
	}

	/**
	 * 設定値を読み込み、 値の検証を行います。
	 * 
	 * @throws DmmOlgIdInitializeException
	 *             必須の設定値が無い場合
	 */
	private void initialize(Map<String, String> configurations) throws DmmOlgIdInitializeException {
		// In sandbox mode a map holding only "appId" leaves this null, because the entry read is
		// "appIdSandbox", so validate then throws.
		this.mApplicationID				= configurations.get(mConfigurationKey.getApplicationID());
		this.mConsumerKey 				= configurations.get(mConfigurationKey.getConsumerKey());
		this.mConsumerSecret 			= configurations.get(mConfigurationKey.getConsumerSecret());
		this.mAuthenticationClientID 	= configurations.get(mConfigurationKey.getAuthenticationClientId());
		this.mAuthenticationClientSecret= configurations.get(mConfigurationKey.getAuthenticationClientSecret());

		validate();
	}

	/**
	 * 設定値の検証を行います。
	 * 
	 * @throws DmmOlgIdInitializeException
	 */
	private void validate() throws DmmOlgIdInitializeException {
		// The checks run in order and stop at the first missing value, so only one problem is
		// reported per attempt. An empty string passes, because only null is rejected.
		if (this.mApplicationID == null) {
			throw new DmmOlgIdInitializeException(
					"Application ID is not set, check your Configuration XML.");
		}
		if (this.mConsumerKey == null) {
			throw new DmmOlgIdInitializeException(
					"Consumer Key is not set, check your Configuration XML.");
		}
		if (this.mConsumerSecret == null) {
			throw new DmmOlgIdInitializeException(
					"Consumer Secret is not set, check your Configuration XML.");
		}
		// In production mode all five values are required; in sandbox mode only the first three
		// are.
		if (! this.mIsSandbox) {
			// 本番のみ必須
			if (this.mAuthenticationClientID == null) {
				throw new DmmOlgIdInitializeException(
						"Authentication Client ID is not set, check your Configuration XML.");
			}
			if (this.mAuthenticationClientSecret == null) {
				throw new DmmOlgIdInitializeException(
						"Authentication Client Secret is not set, check your Configuration XML.");
			}
		}
	}

	/**
	 * Application ID を取得します。
	 * 
	 * @return Application ID
	 */
	public String getApplicationID() {
		return mApplicationID;
	}

	/**
	 * Consumer Key を取得します。
	 * 
	 * @return Consumer Key
	 */
	public String getConsumerKey() {
		return mConsumerKey;
	}

	/**
	 * Consumer Secret を取得します。
	 * 
	 * @return Consumer Secret
	 */
	public String getConsumerSecret() {
		return mConsumerSecret;
	}

	/**
	 * Authentication Client ID を取得します。
	 * 
	 * @return Authentication Client ID
	 */
	public String getAuthenticationClientID() {
		return mAuthenticationClientID;
	}

	/**
	 * Authentication Client Secret を取得します。
	 * 
	 * @return Authentication Client Secret
	 */
	public String getAuthenticationClientSecret() {
		return mAuthenticationClientSecret;
	}

	/**
	 * 署名検証用の公開鍵を取得します。
	 * 
	 * @return 署名検証用の公開鍵
	 */
	public String getOAuthSignaturePublicKey() {
		return mOAuthSignaturePublicKey;
	}
	
	/**
	 * sandbox 環境で動いているかどうか
	 * @return sandbox 環境で走っているかどうかのチェック
	 */
	public boolean isSandbox() {
		return mIsSandbox;
	}

	/**
	 * 成人であるかどうか。
	 *  
	 * @return 成人の場合は true
	 */
	public boolean isAdult() {
		return mIsAdult;
	}

	/**
	 * 実行環境を返す。
	 * @return prod,stg,dev
	 */
	public String getEnvironment() {
		// Returns the caller's original casing for stg or dev, so compare the result without
		// regard to case.
		return mEnvironment;
	}

	/**
	 * STG環境である事を返す。
	 * @return STG環境かどうか。
	 */
	public boolean isStaging() {
		return Key.EnvironmentMode.Values.STAGING.equalsIgnoreCase(mEnvironment);
	}

	/**
	 * DEV環境である事を返す。
	 * @return DEV環境かどうか。
	 */
	public boolean isDevelop() {
		return Key.EnvironmentMode.Values.DEVELOPMENT.equalsIgnoreCase(mEnvironment);
	}

	/**
	 * 本番環境である事を返す。
	 * @return 本番環境かどうか。
	 */
	public boolean isProduction() {
		return Key.EnvironmentMode.Values.PRODUCTION.equalsIgnoreCase(mEnvironment);
	}
}
