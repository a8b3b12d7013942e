/*
 * Supplies the DmmOlgIdApplication base with the application ID, the consumer key and secret, the
 * client ID and secret, and the redirect URL as constants. It also reports that no configuration
 * XML is used.
 */
package com.galratix.android.sdk.olgid.example;

import com.galratix.android.sdk.olgid.DmmOlgIdApplication;

/**
 * DmmOlgId SDK を初期化する Application の例. 値はアプリごとに発行されるものに置き換えます.
 *
 * <p>リダイレクト URL は AndroidManifest の DmmOlgIdAuthFragmentActivity のディープリンク
 * (scheme dwrgolgid, host auth) と assets/setting.xml の redirect_uri に合わせます。</p>
 */
public class DmmOlgIdExampleApplication extends DmmOlgIdApplication {

	/**
	 * Each getter below returns one of these constants unchanged.
	 */
	public static final String APPLICATION_ID = "example_app";
	public static final String CONSUMER_KEY = "example_consumer_key";
	public static final String CONSUMER_SECRET = "example_consumer_secret";
	public static final String CLIENT_ID = "example_client_id";
	public static final String CLIENT_SECRET = "example_client_secret";
	public static final String REDIRECT_URL = "dwrgolgid://auth";

	@Override
	protected String getApplicationID() {
		return APPLICATION_ID;
	}

	@Override
	protected String getConsumerKey() {
		return CONSUMER_KEY;
	}

	@Override
	protected String getConsumerSecret() {
		return CONSUMER_SECRET;
	}

	@Override
	protected String getClientID() {
		return CLIENT_ID;
	}

	@Override
	protected String getClientSecret() {
		return CLIENT_SECRET;
	}

	@Override
	protected String getRedirectURL() {
		return REDIRECT_URL;
	}

	@Override
	protected boolean isUseConfigurationXML() {
		return false;
	}

	/**
	 * With XML turned off this returns 0, which is never a valid Android resource ID.
	 */
	@Override
	protected int getConfigurationXMLResourceID() {
		return 0;
	}
}
