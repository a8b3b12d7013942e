/*
 * Callback contract that extends SdkErrorListener with hooks receiving a mail-scheme URL and a
 * login-screen URL.
 */
package com.galratix.doa.register.parts;

import com.galratix.doa.listener.SdkErrorListener;

public interface CustomEventListener extends SdkErrorListener {

	void onReceivedMailScheme(final String url);

	void onReceivedLoginScreen(final String url);
}
