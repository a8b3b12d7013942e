/*
 * Keeps one shared registry of Google login backends, keyed by name, and hands out the backend
 * chosen by the current name. init always builds and initialises a credential-manager backend, and
 * builds a Play Games v2 backend only when the v2 SDK class can be loaded. getApi returns the v2
 * backend only if that SDK is present and the current name matches it, and otherwise returns the
 * credential backend. If init has not run, getApi makes a backend on demand but never initialises
 * it.
 */
package com.netease.ntunisdk.google;

import android.app.Activity;
import android.text.TextUtils;

import androidx.credentials.CredentialManager;

import com.google.android.gms.games.Player;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.HashMap;

public class ApiManager {

    public final static String API_NAME_PGS_V1 = "google_credential";
    public final static String API_NAME_PGS_V2 = "google_pgs_v2";

    /**
     * Maps each name constant to its backend instance; init and getApi both add entries, and
     * calling init again overwrites them.
     */
    private HashMap<String, Api> mApiMap = new HashMap();

    /**
     * Starts as the credential backend; getApi compares it case-insensitively against
     * API_NAME_PGS_V2.
     */
    private String mCurrentApiName = API_NAME_PGS_V1;

    private static ApiManager sInstance = null;

    /**
     * Creates the single instance lazily; the second check under the class lock keeps two threads
     * racing on first use from both constructing one.
     */
    public static ApiManager getInstance() {
        if (sInstance == null) {
            synchronized (ApiManager.class) {
                if (sInstance == null) {
                    sInstance = new ApiManager();
                }
            }
        }
        return sInstance;
    }

    private ApiManager() {
    }

    public void init(Activity context, String strAppKey, String strClientKey, String strPkgName) {
        if (isPGSV2SDK()) {
            Api<Player> pgsApiV2 = new GooglePGSV2Api();
            pgsApiV2.init(context, strAppKey, strClientKey, strPkgName);
            mApiMap.put(API_NAME_PGS_V2, pgsApiV2);
        }

        Api<CredentialManager> credentialManagerApi = new GoogleCredentialApi();
        credentialManagerApi.init(context, strAppKey, strClientKey, strPkgName);
        mApiMap.put(API_NAME_PGS_V1, credentialManagerApi);
    }

    public Api getApi() {
        Api api = null;
        // Both tests are required, so a name set to the v2 backend still falls back to the
        // credential backend when the v2 SDK class is absent.
        if (isPGSV2SDK() && mCurrentApiName.equalsIgnoreCase(API_NAME_PGS_V2)) {
            UniSdkUtils.i("GoogleApi", "isPGSV2SDK");
            api = mApiMap.get(API_NAME_PGS_V2);
            if (api == null) {
                Api<Player> pgsApiV2 = new GooglePGSV2Api();
                api = pgsApiV2;
                mApiMap.put(API_NAME_PGS_V2, api);
            }
        } else {
            UniSdkUtils.i("GoogleApi", "isPGSV1SDK");
            api = mApiMap.get(API_NAME_PGS_V1);
            if (api == null) {
                Api<CredentialManager> credentialManagerApi = new GoogleCredentialApi();
                api = credentialManagerApi;
                mApiMap.put(API_NAME_PGS_V1, api);
            }
        }
        return api;
    }

    // True when the Play Games v2 SDK is on the classpath
    public boolean isPGSV2SDK() {
        try {
            // Any Throwable, including a linkage error, counts as the SDK being absent.
            Class.forName("com.google.android.gms.games.PlayGamesSdk");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void setCurrentApiName(String name) {
        if (TextUtils.isEmpty(name)) return;
        mCurrentApiName = name;
    }
}
