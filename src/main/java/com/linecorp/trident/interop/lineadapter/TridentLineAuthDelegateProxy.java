/*
 * Bridges LINE SDK login and token refresh to native code. login launches the SDK login screen
 * with startActivityForResult, and the host activity must pass the returned intent to
 * onActivityResult. That method turns the intent into a TridentLineAuthLoginResult tagged with the
 * request id saved by login. refresh runs on a background task and reports through the native
 * refreshCallback, using the pointer given at construction. Both paths map SDK outcomes onto the
 * same set of result codes.
 */
package com.linecorp.trident.interop.lineadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Locale;

/**
 * LINE SDK auth proxy to Trident
 */
public class TridentLineAuthDelegateProxy {
    private Activity activity;
    private final String channelId;
    private final int requestCode;
    private final long nativeCallerPtr;
    /**
     * Request id of the latest login; a second login before the first returns overwrites it, so
     * both results carry the newer id.
     */
    private long requestId;
    /**
     * Static, so all instances share one client, and each constructor call replaces it with a
     * client for its own channel.
     */
    private static LineApiClient lineApiClient;

    class TridentLineAuthLoginResult {
        /**
         * Negative codes outside Android's RESULT_OK (-1) and RESULT_CANCELED (0), so native code
         * can tell SDK failures apart from those two.
         */
        static final int RESULT_LINESDK_ERR = -2;
        static final int RESULT_LINESDK_RESPONSE_FAILED_ERR = -3;
        long requestId = 0;
        int resultCode = 0;
        String errorDescription = "";
        String accessToken = "";
        /**
         * Expiry in seconds, or -1 when unknown; login results never set it, so they always carry
         * -1.
         */
        long expiresAt = -1;

        public TridentLineAuthLoginResult() {}
    }


    TridentLineAuthDelegateProxy(final Activity activity, final String channelId, final int requestCode, final long nativeCallerPtr) {
        this.activity = activity;
        this.channelId = channelId;
        this.requestCode = requestCode;
        this.nativeCallerPtr = nativeCallerPtr;
        this.lineApiClient = new LineApiClientBuilder(activity.getApplicationContext(), this.channelId).build();
    }

    public void login(final Activity activity, final ArrayList scopeNames, final String botPrompt, final Locale locale, final long requestId) {
        // Logs the shared client out before starting a new login.
        lineApiClient.logout();
        this.requestId = requestId;

        // translate scope names from strings to Scope objects
        ArrayList<Scope> scopes = new ArrayList<>();
        // Unchecked cast: every element must be a String or the loop throws ClassCastException.
        // Names unknown to Scope.findScope are wrapped as new Scope objects instead of being
        // dropped.
        for(String scopeName : (ArrayList<String>)scopeNames) {
            Scope scope = Scope.findScope(scopeName) ;
            if (scope == null) {
                scope = new Scope(scopeName);
            }
            scopes.add(scope);
        }

        LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder();
        builder.scopes(scopes)
                .uiLocale(locale);
        // valueOf throws on null or on a name not in BotPrompt, and the login then proceeds
        // without a bot prompt.
        try {
            builder.botPrompt(LineAuthenticationParams.BotPrompt.valueOf(botPrompt));
        } catch (IllegalArgumentException | NullPointerException e) {
            //ignore the bot prompt
        }

        final LineAuthenticationParams params = builder.build();
        Intent intent = LineLoginApi.getLoginIntent(activity, this.channelId, params);
        // The result returns to the activity's onActivityResult under requestCode and must be
        // forwarded to this class.
        activity.startActivityForResult(intent, this.requestCode);
    }

    public void refresh(final long requestId) {
        // The local class keeps its own copy of requestId, so each refresh reports the id it was
        // started with, unlike the shared field that login uses.
        class RefreshAsyncTask extends AsyncTask<Void, Void, LineApiResponse<LineAccessToken>> {
            long requestId;
            RefreshAsyncTask(long requestId) {
                this.requestId = requestId;
            }
            @Override
            protected LineApiResponse<LineAccessToken> doInBackground(final Void... params) {
                // Runs on the AsyncTask background thread so the refresh request does not block
                // the UI thread.
                return lineApiClient.refreshAccessToken();
            }

            @Override
            protected void onPostExecute(LineApiResponse<LineAccessToken> response) {
                TridentLineAuthLoginResult result = new TridentLineAuthLoginResult();
                result.requestId = this.requestId;
                switch (response.getResponseCode()) {
                    case SUCCESS:
                        result.resultCode = Activity.RESULT_OK;
                        result.accessToken = response.getResponseData().getTokenString();
                        // Converts milliseconds to seconds by integer division, so 5999 ms gives
                        // 5.
                        result.expiresAt = (response.getResponseData().getEstimatedExpirationTimeMillis() / 1000);
                        break;
                    case CANCEL:
                        result.resultCode = Activity.RESULT_CANCELED;
                        result.errorDescription = response.getErrorData().toString();
                        result.expiresAt = -1;
                        break;
                    default:
                        // Network errors map to -3 and all other failures map to -2.
                        if (response.isNetworkError()) {
                            result.resultCode = TridentLineAuthLoginResult.RESULT_LINESDK_RESPONSE_FAILED_ERR;
                        } else {
                            result.resultCode = TridentLineAuthLoginResult.RESULT_LINESDK_ERR;
                        }
                        result.errorDescription = response.getErrorData().toString();
                }
                // Runs in onPostExecute, so native code receives the result on the main thread.
                refreshCallback(nativeCallerPtr, result);
            }
        }
        RefreshAsyncTask task = new RefreshAsyncTask(requestId);
        task.execute();
    }

    public TridentLineAuthLoginResult onActivityResult(final Intent intent) {
        LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(intent);
        TridentLineAuthLoginResult result = new TridentLineAuthLoginResult();
        // Uses the id saved by the latest login call.
        result.requestId = this.requestId;

        switch (loginResult.getResponseCode()) {
            case SUCCESS:
                result.resultCode = Activity.RESULT_OK;
                result.accessToken = loginResult.getLineCredential().getAccessToken().getTokenString();
                break;
            case CANCEL:
                result.resultCode = Activity.RESULT_CANCELED;
                result.errorDescription = loginResult.getErrorData().toString();
                break;
            default:
                // Unlike refresh, this path does not separate network errors: every outcome that
                // is neither success nor cancel becomes -2.
                result.resultCode = TridentLineAuthLoginResult.RESULT_LINESDK_ERR;
                result.errorDescription = loginResult.getErrorData().toString();
        }
        return result;
    }

    // Native Callbacks
    static private native void refreshCallback(final long ptr, TridentLineAuthLoginResult result);
}
