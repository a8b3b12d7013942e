package com.galratix.android.sdk.olgid;

import android.app.Application;

/**
 * Manifest から関連する処理を記述したクラスを呼び出す事で <br>
 * OlgId SDK本体のための呼び出しを隠蔽するための Application クラスです。
 *
 */
public abstract class DmmOlgIdApplication extends Application {

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		// super.onCreate runs first so the Application is fully set up before it is handed to the
		// SDK as a Context.
		super.onCreate();
		// The XML route and the method route are exclusive; when XML is used, the getter methods
		// below are never called.
		if (isUseConfigurationXML()) {
			DmmOlgId.initializeSDK(this, getConfigurationXMLResourceID());
		} else {
			// This overload passes no signature public key, so applications initialized through
			// this class always start with a null key.
			DmmOlgId.initializeSDK(/* context */this,
					/* Application ID */getApplicationID(),
					/* Consumer Key */getConsumerKey(),
					/* Consumer Secret */getConsumerSecret(),
					/* Authentication Client ID */getClientID(),
					/* Authentication Client Secret */getClientSecret(),
					/* Redirect URL */getRedirectURL(),
					/* 実行環境 */getBuildEnvironment(),
					/* 開発モード */getDevelopmentMode());
		}
	}

	/**
	 * 動かすアプリケーションの OlgId用の Application ID を取得します。
	 * 
	 * @return Application ID
	 */
	protected abstract String getApplicationID();

	/**
	 * Consumer Key を取得します。 <br>
	 * OlgId の利用に必要な Consumer Key です。
	 * 
	 * @return Consumer Key
	 */
	protected abstract String getConsumerKey();

	/**
	 * Consumer Secret を取得します。 <br>
	 * OlgId の利用に必要な Consumer Secret です。
	 * 
	 * @return Consumer Secret
	 */
	protected abstract String getConsumerSecret();

	/**
	 * AuthenticationClient ID を取得します。 <br>
	 * OlgId の API の認証に必要な client ID です。このパラメータは本番環境 (prod) の場合のみに必須となります。
	 * 
	 * @return AuthenticationClient ID
	 */
	protected abstract String getClientID();

	/**
	 * AuthenticationClient Secret を取得します。 <br>
	 * OlgId の API の認証に必要な client secret です。このパラメータは本番環境 (prod) の場合のみに必須となります。
	 * 
	 * @return AuthenticationClient Secret
	 */
	protected abstract String getClientSecret();

	/**
	 * コールバック先のURL(登録済みURL)を指定します。 <br>
	 * 情報をコールバックする場合に必須となる値です。このリダイレクトURLに指定するURLのドメインは、 <br>
	 * アプリ本体が使用する 3rd party cookie以外のドメインを指定して下さい。 <br>
	 * アプリ本体と同ドメインのURLを指定すると、 ブラウザが保存しているdocument.domainと 3rd party cookieの
	 * document.domainが不一致となり、 <br>
	 * cookieが利用出来なくなる場合がございます。
	 * 
	 * @return
	 */
	protected abstract String getRedirectURL();

	/**
	 * 設定XMLを使うかどうかを指定します。
	 * 
	 * <p>
	 * この方式は旧方式になります。
	 * </p>
	 * 
	 * @return
	 */
	protected abstract boolean isUseConfigurationXML();

	/**
	 * 設定XMLを使う場合のリソースIDを指定します
	 * 
	 * @return
	 */
	protected abstract int getConfigurationXMLResourceID();

	/**
	 * 実行環境を指定します。
	 * 
	 * <p>
	 * 指定可能な環境は以下の3種類です。
	 * </p>
	 * <ol>
	 * <li>本番環境 (prod)
	 * <li>STG環境 (stg)
	 * <li>DEV環境 (dev)
	 * </ol>
	 * 
	 * <p>
	 * テスト用に環境を指定する場合は DEV 環境が利用可能です。<br>
	 * 本番環境で指定しない場合、この項目はnullを返してください。
	 * </p>
	 * 
	 * @return prod: 本番環境(ノンセーフティ用) stg: STG環境(ノンセーフティ用) dev: DEV環境(ノンセーフティ用） null: 本番環境(ノンセーフティ用)
	 */
	protected String getBuildEnvironment() {
		// Null selects production, because DmmOlgIdSetting treats any value other than stg or dev
		// as prod.
		return null;
	}

	/**
	 * 開発モードを指定します。
	 * 
	 * <p>
	 * テスト用に環境を指定する場合に利用します。 本番環境で指定しない場合、 この項目はnullを返してください。
	 * </p>
	 * 
	 * @return sandbox: sandbox環境にログインします null: 本番環境にログインします
	 */
	protected String getDevelopmentMode() {
		// Null means not sandbox; only the string "sandbox", compared ignoring case, enables
		// sandbox mode.
		return null;
	}
}
