/*
 * Signs in with Google through Android's Credential Manager and registers itself under "google"
 * with the mpay oversea ApiManager, so that exec commands reach it. A "login" first asks for an
 * ID-token credential from accounts that are already authorised, with auto-select on. If no such
 * credential exists, it retries with the explicit Sign in with Google option, which "switch" uses
 * directly. Both paths go through apiLogin, which reports a JSON result to the ApiCallback: a code
 * and msg, plus idToken and uid on success or the error type on failure. The Play Games methods of
 * Api only log or do nothing.
 */
package com.netease.ntunisdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialInterruptedException;
import androidx.credentials.exceptions.GetCredentialUnsupportedException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.netease.mpay.oversea.api.ApiCallback;
import com.netease.mpay.oversea.api.ApiWrapper;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class GoogleCredentialApi implements ApiWrapper<CredentialManager>, Api<CredentialManager> {

    private static final String TAG = "GooglePGSApi";

    private String mAppId;

    private String mWebClientId;

    private String mChannel;

    private Context mApplicationContext;

    /**
     * Created by getApiInstance, init or apiLogin, whichever runs first, and then reused by every
     * later login.
     */
    private CredentialManager mCredentialManager;

    private boolean isReady = false;

    /**
     * Every new instance registers itself under "google", including one made by the local
     * ApiManager when it falls back without init.
     */
    public GoogleCredentialApi() {
        com.netease.mpay.oversea.api.ApiManager.getInstance().put("google", this);
    }

    @Override
    public CredentialManager getApiInstance() {
        // Returns null while attachContext has not run, because no context exists yet to build the
        // manager from.
        if (mCredentialManager == null) {
            if (mApplicationContext != null) {
                mCredentialManager = CredentialManager.create(mApplicationContext);
            }
        }
        return mCredentialManager;
    }

    @Override
    public void attachContext(Context context) {
        // Storing the application context means a manager built from it is not tied to this
        // activity's lifetime.
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public void exec(Activity activity, String command, JSONObject args, ApiCallback callback) {
        // Any other command is ignored and the callback is never called; a missing clientId
        // reaches the builders as an empty string through optString.
        if ("switch".equalsIgnoreCase(command)) {
            startGoogleSignIn(activity, args.optString("clientId"), callback);
        } else if ("login".equalsIgnoreCase(command)) {
            startGoogleIdLogin(activity, args.optString("clientId"), callback);
        }
    }

    @Override
    public boolean isReady() {
        // Ready means both Google ID option classes load, so a missing identity library gives
        // false here.
        try {
            Class.forName("com.google.android.libraries.identity.googleid.GetGoogleIdOption");
            Class.forName("com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void startGoogleSignIn(Activity activity, String mClientId, ApiCallback callback) {

        // The Sign in with Google option lets the user pick any account, so this path is given no
        // retry.
        GetSignInWithGoogleOption signInOption = new GetSignInWithGoogleOption.Builder(mClientId).build();

        GetCredentialRequest credentialRequest =
                new GetCredentialRequest.Builder().addCredentialOption(signInOption).build();

        apiLogin(activity, credentialRequest, callback, null);
    }

    private void startGoogleIdLogin(Activity activity, String mClientId, ApiCallback callback) {
        // Filtering to authorised accounts with auto-select lets a returning user sign in without
        // a prompt; a first-time user gets NoCredentialException, which triggers retryRunnable.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(true).setAutoSelectEnabled(true).setServerClientId(mClientId).build();

        GetCredentialRequest credentialRequest =
                new GetCredentialRequest.Builder().addCredentialOption(googleIdOption).build();

        // Sends a missing credential on to startGoogleSignIn with the same activity, client id and
        // callback; that second call passes no retry, so the fallback happens at most once.
        Runnable retryRunnable = new Runnable() {
            @Override
            public void run() {
                startGoogleSignIn(activity, mClientId, callback);
            }
        };

        apiLogin(activity, credentialRequest, callback, retryRunnable);
    }

    private void apiLogin(Activity activity, GetCredentialRequest request, ApiCallback callback, Runnable runnable1) {
        // If the request is cancelled through this signal, the listener reports failure with code
        // 1 and msg "cancel".
        CancellationSignal mCancellationSignal = new CancellationSignal();
        mCancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 1);
                    result.put("msg", "cancel");
                    callback.onFinish(false, result);
                } catch (Exception e) {
                    callback.onFinish(false, new JSONObject());
                }
            }
        });
        UniSdkUtils.e(TAG, "apiLogin, mCredentialManager:" + mCredentialManager);
        // Falls back to a manager built from the activity when init did not create one, and keeps
        // it for later calls.
        if (mCredentialManager == null && activity != null) {
            mCredentialManager = CredentialManager.create(activity);
        }
        // Reached only when activity is also null; the failure is reported as code 10 with the
        // interrupted type string.
        if (mCredentialManager == null) {
            JSONObject result = new JSONObject();
            try {
                result.put("code", 10);
                result.put("type", "android.credentials.GetCredentialException.TYPE_INTERRUPTED");
                result.put("msg", "credential manager is null");
                callback.onFinish(false, result);
            } catch (Exception e) {
                callback.onFinish(false, new JSONObject());
            }
            return;
        }
        // Results are delivered on AsyncTask's serial executor, so the callback runs on a
        // background thread, one result at a time.
        mCredentialManager.getCredentialAsync(activity, request, mCancellationSignal, AsyncTask.SERIAL_EXECUTOR, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse response) {
                Credential credential = response.getCredential();
                // Only a Google ID token custom credential is handled; any other credential type
                // leaves the callback uncalled.
                if (credential instanceof CustomCredential && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equalsIgnoreCase(credential.getType()
                )) {
                    // createFrom parses the credential's data bundle, giving the ID token and the
                    // account id that is sent back as uid.
                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                    Log.d("Google Credential Api", googleIdTokenCredential.toString());
                    String token = googleIdTokenCredential.getIdToken();
                    String uid = googleIdTokenCredential.getId();
                    Log.d("Google Credential Api", "UID:" + uid);

                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", 0);
                        result.put("msg", "success");
                        result.put("idToken", token);
                        result.put("uid", uid);
                        callback.onFinish(true, result);
                    } catch (Exception e) {
                        callback.onFinish(false, new JSONObject());
                    }

                }
            }

            @Override
            public void onError(GetCredentialException e) {
                // 13 is reported for any exception type not matched below; the others map to 5 for
                // no credential, 16 for cancellation, 14 for interruption and 3 for unsupported.
                int errorCode = 13;

                // No matching credential: fall back to the Sign in with Google flow when a retry is given
                if (e instanceof NoCredentialException) {
                    errorCode = 5;
                    // Returning after the retry means the first failure is never reported; only
                    // the retried request's outcome reaches the callback.
                    if (runnable1 != null) {
                        runnable1.run();
                        return;
                    }
                } else if (e instanceof GetCredentialCancellationException) {
                    errorCode = 16;
                } else if (e instanceof GetCredentialInterruptedException) {
                    errorCode = 14;
                } else if (e instanceof GetCredentialUnsupportedException) {
                    errorCode = 3;
                }

                JSONObject result = new JSONObject();

                try {
                    result.put("code", errorCode);
                    // Failures also carry the exception's type and message, so callers can tell
                    // causes apart beyond the numeric code.
                    result.put("type", e.getType());
                    result.put("msg", e.getErrorMessage());
                    callback.onFinish(false, result);
                } catch (Exception e1) {
                    callback.onFinish(false, new JSONObject());
                }
            }
        });
    }

    @Override
    public void init(Activity activity, String strAppKey, String strClientKey, String strPkgName) {
        mAppId = strAppKey;
        mWebClientId = strClientKey;
        mChannel = strPkgName;

        // The context is attached first, and the manager is then built from the application
        // context so that later logins reuse it instead of creating one from the activity.
        attachContext(activity);
        init(new JSONObject());

        if (mCredentialManager == null) {
            mCredentialManager = CredentialManager.create(activity.getApplicationContext());
        }
    }

    @Override
    public String apiName() {
        return "google";
    }

    @Override
    public void init(JSONObject config) {

    }

    /**
     * queryFriendList and the other Play Games operations below only log that they are
     * unsupported, and their callbacks are never invoked.
     */
    @Override
    public void queryFriendList(Activity context, int pageSize, boolean forceRefresh, OnQueryFriendListCallBack cb) {
        UniSdkUtils.e(TAG, "queryFriendList, not support");
    }

    @Override
    public boolean hasFriends() {
        // Always false, in line with the unsupported friend list.
        return false;
    }

    @Override
    public void updateEvent(Activity context, String eventId, int incrementValue) {
        UniSdkUtils.e(TAG, "updateEvent, not support");
    }

    @Override
    public void displayAchievement(Activity context) {
        UniSdkUtils.e(TAG, "displayAchievement, not support");
    }

    @Override
    public void updateAchievement(Activity context, String achievementId, int percent, CallBack<Boolean> cb) {
        UniSdkUtils.e(TAG, "updateAchievement, not support");
    }

    @Override
    public void displayLeaderboard(Activity context, String leaderboardId, CallBack<Boolean> cb) {
        UniSdkUtils.e(TAG, "displayLeaderboard, not support");
    }

    @Override
    public void updateRank(Activity context, String leaderboardId, double score, CallBack<Boolean> cb) {
        UniSdkUtils.e(TAG, "updateRank, not support");
    }

    /**
     * Does nothing and never calls cb; sign-in here happens only through the exec overload that
     * takes an activity.
     */
    @Override
    public void login(Activity context, CallBack<Boolean> cb) {

    }

    @Override
    public void signIn(Activity context, SignInCallback<CredentialManager> signInCallback) {

    }

    @Override
    public void logout(Activity context, CallBack<Task<Void>> logoutCallback) {

    }

    @Override
    public void queryMyAccount(Activity context, CallBack<AccountInfo> callBack) {
        UniSdkUtils.e(TAG, "queryMyAccount, not support");
    }

    @Override
    public void showProfile(Activity context, String userId, CallBack<Boolean> cb) {
        UniSdkUtils.e(TAG, "showProfile, not support");
    }

    @Override
    public void requestEmailFromGoogleAccount(Activity context, CallBack<String> cb) {
        UniSdkUtils.e(TAG, "requestEmailFromGoogleAccount, not support");
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Ignores every command and never calls the callback; switch and login are handled only by the
     * overload that takes an activity.
     */
    @Override
    public void exec(String command, ApiCallback callback) {

    }
}
