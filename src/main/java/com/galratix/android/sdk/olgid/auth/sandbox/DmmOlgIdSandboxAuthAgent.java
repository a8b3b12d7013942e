/*
 * Implements the sign-in contract with no server. Login state lives in private shared preferences
 * holding a unique id, a secure id and a user id; the public save methods write them and logout
 * empties them. Being logged in means only that the secure id is non-empty. Token and session
 * calls report immediate success with an empty ApiResult, and expiry checks always answer no.
 * Registration and user-hash calls do nothing, and getAccessToken returns null.
 */
package com.galratix.android.sdk.olgid.auth.sandbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.auth.DmmOlgIdAuthAgent;
import com.galratix.doa.async.ApiCallBack;
import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.util.StringUtils;

import java.util.Date;

public class DmmOlgIdSandboxAuthAgent implements DmmOlgIdAuthAgent {

    private static DmmOlgIdSandboxAuthAgent sInstance;

    public synchronized static DmmOlgIdSandboxAuthAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DmmOlgIdSandboxAuthAgent(context);
        }
        return sInstance;
    }

    /**
     * The preference file name and keys are private to this class and kept apart from the release
     * agent's user-hash file.
     */
    private interface Preference {

        String NAME = DmmOlgIdSandboxAuthAgent.class.getName() + ".pref";

        interface Key {
            String UNIQUE_ID = "sandbox_unique_id";
            String SECURE_ID = "sandbox_secure_id";
            String USER_ID = "sandbox_user_id";
        }
    }

    private Context mContext;

    private DmmOlgIdSandboxAuthAgent(Context context) {
        mContext = context;
    }

    public void startLoginActivity(Activity parent) {
        Intent intent = new Intent(parent, DmmOlgIdSandboxLoginActivity.class);
        // Uses the same request code as the release agent's login screen, so callers can handle
        // both results alike.
        parent.startActivityForResult(intent, 975914);
    }

    @Override
    public void startRegisterActivity(Activity parent) {
        // nothing to do
    }

    public boolean isLoggedIn() {
        // Unlike the release agent, this ignores getAccessToken, which always returns null here.
        return !StringUtils.isEmpty(this.getSecureId());
    }

    public void logout() {
        // Locking this keeps the three writes from interleaving with other code synchronized on
        // the same instance. Each commit is still a separate write, and empty strings are stored
        // rather than keys removed.
        synchronized (this) {
            this.saveSecureId("");
            this.saveUniqueId("");
            this.saveUserId("");
        }
    }

    public boolean isPublishedIntSession() {
        // 常にtrue
        return true;
    }

    public void publishIntSession(ApiCallBack callback) {
        // nothing to do
        this.sendEmptySuccess(callback);
    }

    public void updateAccessToken(ApiCallBack callback) {
        // TODO: mock code
        this.sendEmptySuccess(callback);
    }

    public void extendAccessToken(ApiCallBack callback) {
        this.sendEmptySuccess(callback);
    }

    public boolean isAccessTokenExpired() {
        return false;
    }

    public boolean isAbleUpdateAccessToken() {
        return false;
    }

    public Date getAccessTokenExpirationDate() {
        Date expiration = null;
        if (this.isLoggedIn()) {
            // Reports a window of 31 days from the current moment, so the date moves forward on
            // every call; null when logged out.
            expiration = new Date(System.currentTimeMillis() + 31L * 24 * 60 * 60 * 1000);
        }
        return expiration;
    }

    public String getAccessToken() {
        return null;
    }

    @Override
    public String getUniqueId() {
        SharedPreferences pref = this.getSharedPreference();
        return pref.getString(Preference.Key.UNIQUE_ID, null);
    }

    @Override
    public String getSecureId() {
        SharedPreferences pref = this.getSharedPreference();
        return pref.getString(Preference.Key.SECURE_ID, null);
    }

    @Override
    public void refreshUserHash() {
        // nothing to do
    }

    @Override
    public void clearUserHash() {
        // nothing to do
    }

    @Override
    public String getUserId() {
        SharedPreferences pref = this.getSharedPreference();
        return pref.getString(Preference.Key.USER_ID, null);
    }

    @Override
    public String getUserHash() {
        return "";
    }

    /**
     * A null callback is accepted, and onSuccess runs synchronously on the caller's thread.
     */
    private void sendEmptySuccess(ApiCallBack callBack) {
        if (callBack != null) {
            callBack.onSuccess(new ApiResult());
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveUniqueId(String uniqueId) {
        SharedPreferences pref = this.getSharedPreference();
        pref.edit().putString(Preference.Key.UNIQUE_ID, uniqueId).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveSecureId(String secureId) {
        SharedPreferences pref = this.getSharedPreference();
        pref.edit().putString(Preference.Key.SECURE_ID, secureId).commit();
    }

    @SuppressLint("CommitPrefEdits")
    public void saveUserId(String userId) {
        SharedPreferences pref = this.getSharedPreference();
        pref.edit().putString(Preference.Key.USER_ID, userId).commit();
    }

    private SharedPreferences getSharedPreference() {
        return mContext.getSharedPreferences(Preference.NAME, Context.MODE_PRIVATE);
    }
}
