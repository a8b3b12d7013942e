// Stands in for the API object of the oversea sign-in SDK (com.netease.mpay.oversea), which is not
// to be had. There is no sign-in service behind it: no account is ever signed in here. Its LINE game
// calls (initLineGame and the third-party sign-in) go to the LINE game runtime, Trident, through its
// Java API.
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;

import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.Error;
import com.linecorp.trident.android.binding.TridentBaseConfig;
import com.linecorp.trident.android.binding.TridentConfiguration;
import com.linecorp.trident.android.binding.TridentSDK;

import java.util.HashSet;
import java.util.Vector;

public class MpayOverseaApi {

    /** openCPT's failure code: no account is signed in. */
    public static final int CODE_NOT_LOGIN = 1;

    public MpayOverseaApi(Context context) {
    }

    /**
     * Opens the signed-in account's age registration. With no account signed in it fails at once.
     */
    public void openCPT(OnCPTCallback callback) {
        callback.onFailed(CODE_NOT_LOGIN, "no account signed in");
    }

    private boolean debugMode;

    public MpayOverseaApi(Activity activity, String appId, GameConfig config) {
        this(activity);
    }

    public void enableDebugMode(boolean enable) {
        debugMode = enable;
    }

    /**
     * Starts the LINE game runtime for the activity, with the app's package as its application id;
     * true once it is initialized.
     */
    public static boolean initLineGame(Activity activity) {
        TridentSDK.setActivity(activity);
        TridentSDK.loadNativeModules();
        TridentSDK sdk = TridentSDK.getInstance();
        if (sdk == null) {
            return false;
        }
        if (!sdk.isInitialized()) {
            Vector<TridentBaseConfig> configs = new Vector<>();
            configs.add(new TridentConfiguration(activity.getPackageName()));
            sdk.initialize(configs, (ok, error) -> {
            });
        }
        return sdk.isInitialized();
    }

    public void isThirdPartyAuthValid(int type, CheckApiAuthCallback callback) {
        AuthManager auth = AuthManager.getInstance();
        callback.isAuthValid(type, auth != null && auth.isAuthorized());
    }

    /** Renews the token of the LINE game user signed in. */
    public void getThirdPartyCredentials(int type, SyncApiAuthCallback callback) {
        AuthManager auth = AuthManager.getInstance();
        if (auth == null) {
            callback.onFailure(CODE_NOT_LOGIN);
            return;
        }
        auth.refresh((ok, error) -> credentials(auth, ok, error, callback));
    }

    /** Signs in to the LINE game with LINE. */
    public void loginThirdApi(int type, SyncApiAuthCallback callback) {
        AuthManager auth = AuthManager.getInstance();
        if (auth == null) {
            callback.onFailure(CODE_NOT_LOGIN);
            return;
        }
        auth.signIn(AuthProvider.AuthProviderLine, (ok, error) -> credentials(auth, ok, error, callback));
    }

    private static void credentials(AuthManager auth, boolean ok, Error error, SyncApiAuthCallback callback) {
        if (ok) {
            callback.onSuccess(auth.getUserKey(), auth.getAccessToken(), new HashSet<String>());
        } else {
            callback.onFailure(error != null ? error.getCode() : CODE_NOT_LOGIN);
        }
    }
}
