/*
 * Declares the sign-in contract the SDK exposes: opening login or registration screens, checking
 * and ending the session, managing the access token, and reading stored ids and a user hash. The
 * nested Creator picks the implementation from a flag. It returns either a sandbox agent backed by
 * local preferences or a release agent backed by a DOAAgent, and each is a singleton.
 */
package com.galratix.android.sdk.olgid.auth;

import android.app.Activity;
import android.content.Context;

import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.doa.async.ApiCallBack;

import java.util.Date;

public interface DmmOlgIdAuthAgent {

    /**
     * These environment codes are passed unchanged to the release agent; the sandbox agent never
     * receives them.
     */
    String ENVIRONMENT_PRODUCTION = "0";
    String ENVIRONMENT_DEVELOPMENT = "2";
    String ENVIRONMENT_STAGING = "3";

    void startLoginActivity(Activity parent);

    void startRegisterActivity(Activity parent);

    boolean isLoggedIn();

    void logout();

    boolean isPublishedIntSession();

    void publishIntSession(ApiCallBack callback);

    void updateAccessToken(ApiCallBack callback);

    void extendAccessToken(ApiCallBack callback);

    boolean isAccessTokenExpired();

    @SuppressWarnings("unused")
    boolean isAbleUpdateAccessToken();

    @SuppressWarnings("unused")
    Date getAccessTokenExpirationDate();

    String getAccessToken();

    String getUniqueId();

    String getSecureId();

    @SuppressWarnings("unused")
    void refreshUserHash();

    @SuppressWarnings("unused")
    void clearUserHash();

    @SuppressWarnings("unused")
    String getUserId();

    @SuppressWarnings("unused")
    String getUserHash();

    class Creator {

        /**
         * Both branches return a process-wide singleton, so only the first call's arguments take
         * effect and later calls with other credentials still get the first instance. When
         * isSandbox is true, only the context is used.
         */
        public static DmmOlgIdAuthAgent createInstance(Context context,
                                                       String redirectURL,
                                                       String clientId,
                                                       String clientSecret,
                                                       String environment,
                                                       boolean isSandbox) {
            final DmmOlgIdAuthAgent ret;
            if (isSandbox) {
                ret = DmmOlgIdSandboxAuthAgent.getInstance(context);
            } else {
                ret = DmmOlgIdReleaseAuthAgent.getInstance(
                        context,
                        redirectURL,
                        clientId,
                        clientSecret,
                        environment);
            }

            return ret;
        }
    }


}
