/*
 * Implements the sign-in contract by delegating token, session and id calls to a DOAAgent
 * singleton built from the redirect URL, client credentials and environment. It launches one auth
 * activity in either login or register mode. Login state depends only on whether the agent holds a
 * non-empty access token. Expiry checks parse the agent's expiration as a decimal string of epoch
 * seconds. A user hash derived from the user id is kept in application-level shared preferences
 * and emptied on logout.
 */
package com.galratix.android.sdk.olgid.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.util.Util;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.util.StringUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

class DmmOlgIdReleaseAuthAgent implements DmmOlgIdAuthAgent {

    private static DmmOlgIdReleaseAuthAgent sInstance;

    /**
     * Synchronized so that concurrent first calls create one instance; arguments passed to later
     * calls are ignored.
     */
    synchronized static DmmOlgIdReleaseAuthAgent getInstance(Context context,
                                                             String redirectURL,
                                                             String clientID,
                                                             String clientSecret,
                                                             String environment) {
        if (sInstance == null) {
            sInstance = new DmmOlgIdReleaseAuthAgent(context, redirectURL, clientID, clientSecret, environment);
        }
        return sInstance;
    }

    /**
     * This file name is shared by saveUserHash and getUserHash.
     */
    private final static String AUTHENTICATION_PREFERENCE_NAME = DmmOlgIdAuthAgent.class.getName() + ".Preferences";

    private Context mContext;
    private DOAAgent mDoaAgent;

    private DmmOlgIdReleaseAuthAgent(Context context,
                                     String redirectURL,
                                     String clientID,
                                     String clientSecret,
                                     String environment) {
        mContext = context;
        mDoaAgent = DOAAgent.getInstance(mContext, redirectURL, clientID, clientSecret, environment);

    }

    private void startAuthFragmentActivity(Activity parent, int fragmentType) {
        Intent intent = new Intent(parent, DmmOlgIdAuthFragmentActivity.class);
        intent.putExtra(DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE, fragmentType);
        // The sandbox agent's login uses the same request code, so a caller's onActivityResult can
        // match either implementation.
        parent.startActivityForResult(intent, 975914);
    }

    public void startLoginActivity(Activity parent){
        startAuthFragmentActivity(parent, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_LOGIN);
    }

    public void startRegisterActivity(Activity parent){
        startAuthFragmentActivity(parent, DmmOlgIdAuthFragmentActivity.FRAGMENT_TYPE_REGISTER);
    }

    public boolean isLoggedIn() {
        // getAccessToken turns an empty token into null, so empty and missing tokens both count as
        // logged out.
        return !StringUtils.isEmpty(this.getAccessToken());
    }

    public void logout() {
        // Ends the DOA session first, then overwrites the stored hash with an empty string rather
        // than removing the key.
        mDoaAgent.logout();
        clearUserHash();
    }

    public boolean isPublishedIntSession() {
        return !StringUtils.isEmpty(this.getUniqueId())
                && !StringUtils.isEmpty(this.getSecureId());
    }

    public void publishIntSession(ApiCallBack callback) {
        mDoaAgent.publishDmmSessionId(callback, this.getUserId());
    }

    public void updateAccessToken(ApiCallBack callback) {
        mDoaAgent.updateAccessToken(callback, null);
    }

    public void extendAccessToken(ApiCallBack callback) {
        // When not logged in, nothing happens and the callback is never invoked.
        if (this.isLoggedIn()) {
            mDoaAgent.extendAccessTokenExpiration(callback);
        }
    }

    public boolean isAccessTokenExpired() {
        // With no token the result stays true, so a missing session reads as expired.
        boolean isExpired = true;
        if (!StringUtils.isEmpty(mDoaAgent.getAccessToken()) ) {
            long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
            long expiration = Long.valueOf(mDoaAgent.getAccessTokenExpiration());

            // Both values are in seconds, and a token expiring at this exact second still counts
            // as active: now 1000 and expiration 1000 gives false.
            if (now > expiration) {
                isExpired = true;   // expired !
            } else {
                isExpired = false;  // active !
            }
        }
        return isExpired;
    }

    public boolean isAbleUpdateAccessToken() {
        boolean isAbleUpdate = false;
        if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
            // The expiration is stored in seconds, so it is scaled to milliseconds before being
            // compared with a clock shifted one hour ahead.
            long expireTimeMillis = Long.parseLong(mDoaAgent.getAccessTokenExpiration()) * 1000L;
            Date currentDate = new Date(System.currentTimeMillis() + 60 * 60 * 1000);
            Date expireDate = new Date(expireTimeMillis);
            // True once expiry is within the next hour or already past. An expiry 30 minutes away
            // is earlier than now plus 60 minutes, giving true; an expiry 2 hours away gives
            // false. Without a token the result is false.
            if(currentDate.compareTo(expireDate) > 0){
                isAbleUpdate = true;
            } else {
                isAbleUpdate = false;
            }
        }
        return isAbleUpdate;
    }

    public Date getAccessTokenExpirationDate() {
        Date expiration = null;
        if (this.isLoggedIn()) {
            // Null when logged out; otherwise the stored seconds are converted to a Date.
            long expirationSeconds = Long.valueOf(mDoaAgent.getAccessTokenExpiration());
            expiration = new Date(TimeUnit.SECONDS.toMillis(expirationSeconds));
        }
        return expiration;
    }

    public String getAccessToken() {
        String accessToken = null;

        if (!StringUtils.isEmpty(mDoaAgent.getAccessToken())) {
            accessToken = mDoaAgent.getAccessToken();
        }

        return accessToken;
    }

    public String getUniqueId() {
        return mDoaAgent.getUniqueId();
    }

    public String getSecureId() {
        return mDoaAgent.getSecureId();
    }

    public void refreshUserHash() {

        String userId = mDoaAgent.getUserId();

        // A missing user id stores an empty hash, the same value clearUserHash writes.
        if (StringUtils.isEmpty(userId)) {
            saveUserHash("");
        } else {
            String userHash = Util.createUserHash(userId);
            saveUserHash(userHash);
        }
    }

    public void clearUserHash() {
        saveUserHash("");
    }

    @SuppressLint("CommitPrefEdits")
    private void saveUserHash(String userHash){
        // Uses the application context so the same file is reached whatever context was passed in;
        // mode 0 is private.
        SharedPreferences preferences = mContext.getApplicationContext().getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME,0);
        // commit writes synchronously, so a following getUserHash sees the new value.
        preferences.edit().putString(PREFERENCE_KEY_NAME_USER_HASH,userHash).commit();
    }

    private final static String PREFERENCE_KEY_NAME_USER_HASH = "user_hash";

    public String getUserId() {
        return mDoaAgent.getUserId();
    }

    public String getUserHash() {
        return mContext.getApplicationContext().getSharedPreferences(AUTHENTICATION_PREFERENCE_NAME,0).getString(PREFERENCE_KEY_NAME_USER_HASH,"");
    }

}
