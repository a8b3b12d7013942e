/*
 * Checks each time the screen resumes whether the current user has already registered a profile,
 * then either shows the registration form or reports the outcome in a dialog that closes the
 * activity. onResume calls checkUser, which queues a user-check request whose callback,
 * mUserCheckCallback, sorts each response or failure into a dialog title, body, key and either an
 * int code or a Throwable. The overloads feed into one another and end in the two four-argument
 * showUserCheckErrorDialog methods, which show UserCheckErrorAlertFragment on the UI thread.
 * Dismissing that dialog returns the key and value as an Intent extra, while cancel and back
 * return RESULT_CANCELED.
 */
package com.galratix.android.sdk.olgid.app.profile.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.galratix.android.api.DmmApiRequest;
import com.galratix.android.api.DmmApiResponse;
import com.galratix.android.api.usercheck.DmmUserCheckRequestCreatedHelper;
import com.galratix.android.api.usercheck.DmmUserCheckResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.app.DmmOlgIdBaseFragmentActivity;
import com.galratix.android.sdk.olgid.app.profile.register.fragment.DmmOlgIdProfileRegisterFragment;
import com.galratix.android.sdk.olgid.net.DmmOlgIdEndpoint;
import com.galratix.android.sdk.olgid.net.volley.DmmOlgIdRetryPolicy;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

public class DmmOlgIdProfileRegisterWebViewActivity extends DmmOlgIdBaseFragmentActivity {

    /**
     * The activity assigns this dialog's fields directly before calling show(). On dismissal it
     * puts either mError or mCode into the result Intent under mKey, so the extra's type depends
     * on which overload created the dialog.
     */
    static public class UserCheckErrorAlertFragment extends DialogFragment {

        private String mTitle;

        private String mBody;

        private String mKey;

        private int mCode;

        /**
         * When non-null, this takes precedence over mCode in onDismiss.
         */
        private Throwable mError;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restores the values written in onSaveInstanceState, because the fields are set
            // directly rather than through arguments and would otherwise revert to defaults when
            // the fragment is recreated.
            if (savedInstanceState != null) {
                mTitle = savedInstanceState.getString("title");
                mBody = savedInstanceState.getString("body");
                mKey = savedInstanceState.getString("key");
                mCode = savedInstanceState.getInt("code");
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("title", mTitle);
            outState.putString("body", mBody);
            outState.putString("key", mKey);
            outState.putInt("code", mCode);
        }

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The close button has no listener of its own, so closing the dialog leads only to
            // onDismiss, which ends the activity.
            builder.setTitle(mTitle).setMessage(mBody).setPositiveButton(R.string.dmm_olgid_sdk_close, null);
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity is captured now, before the delay, because getActivity() returns null
            // once the fragment is detached.
            final FragmentActivity activity = getActivity();
            // The Handler is created during onDismiss, so the result is set and the activity
            // finished 100 ms after dismissal on that thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent();
                        if (mError != null) {
                            intent.putExtra(mKey, mError);
                        } else {
                            intent.putExtra(mKey, mCode);
                        }
                        // Every path through this dialog reports the same result code. The caller
                        // tells outcomes apart by the extra's key: "user_check",
                        // "already_register", "network", "http_status", "unknown" or
                        // "fatal_error".
                        activity.setResult(570534, intent);
                        activity.finish();
                    } catch (Throwable e) {
                    }
                }
            }, 100);
        }
    }

    @Override
    protected View.OnClickListener getCancelClickListener() {
        // The cancel action ends the screen with RESULT_CANCELED and no extras, unlike the dialog
        // path.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.dmm_olgid_sdk_activity_title_register_profile);
    }

    private DmmApiRequest.Callback mUserCheckCallback = new DmmApiRequest.Callback() {

        @Override
        public void onSuccess(DmmApiResponse data) {
            getProgressBar().setVisibility(View.GONE);

            DmmUserCheckResponse result = null;
            if (data instanceof DmmUserCheckResponse) {
                result = (DmmUserCheckResponse) data;
            }

            if (result != null) {
                int code = result.getErrorNo();
                // A successful check leads to the already-registered dialog rather than the form.
                // It uses key "already_register" with code 0.
                if (result.isSuccess()) {
                    showUserCheckErrorDialog(R.string.dmm_olgid_sdk_already_register_profile);
                } else {

                    // Only error number 2000 opens the registration form. Any other number shows a
                    // dialog under key "user_check" whose body is prefixed with the number, e.g.
                    // 2001 gives "2001 : " followed by the resource text and returns 2001.
                    switch (code) {
                        case 1000:
                            showUserCheckErrorDialog(R.string.dmm_olgid_sdk_cannot_get_application_info, code);
                            break;

                        case 2000:
                            showProfileRegisterFragment();
                            break;

                        case 2001:
                            showUserCheckErrorDialog(R.string.dmm_olgid_sdk_black_status_user, code);
                            break;

                        case 2002:
                            showUserCheckErrorDialog(R.string.dmm_olgid_sdk_withdrawed_user, code);
                            break;

                        default:
                            showUserCheckErrorDialog(R.string.dmm_olgid_sdk_user_check_fatal_error, code);
                            break;
                    }
                }

            } else {
                // A response that is missing or of another type is reported under key "unknown"
                // with code 0.
                final String title = getString(R.string.dmm_olgid_sdk_logical_error_title);
                final String body = getString(R.string.dmm_olgid_sdk_user_check_fatal_error);
                showUserCheckErrorDialog(title, body, "unknown", 0);
            }
        }

        @Override
        public void onVolleyError(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                // For example, 200 / 100 == 2, so a failure that still carries a 2xx status is
                // reported as a generic network error with the VolleyError under "network". Any
                // other status, e.g. 503, shows "503 : " plus the text and returns 503 under
                // "http_status".
                if (response.statusCode / 100 == 2) {
                    showNetworkErrorDialog(R.string.dmm_olgid_sdk_network_error_body, error);
                } else {
                    showNetworkErrorDialogWithHttpStatus(R.string.dmm_olgid_sdk_network_status_error, response.statusCode);
                }
            } else {
                showNetworkErrorDialog(R.string.dmm_olgid_sdk_network_error_body, error);
            }
        }

        @Override
        public void onParserError(Throwable error) {
            final String title = getString(R.string.dmm_olgid_sdk_logical_error_title);
            final String body = getString(R.string.dmm_olgid_sdk_user_check_fatal_error);
            showUserCheckErrorDialog(title, body, "fatal_error", error);
        }
    };

    private void showProfileRegisterFragment() {
        DmmOlgIdProfileRegisterFragment fragment = new DmmOlgIdProfileRegisterFragment();
        fragment.setParent(this);
        fragment.setArguments(null);
        final FragmentManager manager = getSupportFragmentManager();

        // The form is added only when no fragment with this tag exists yet, so the repeated checks
        // triggered by onResume do not stack copies. The new instance is simply discarded
        // otherwise.
        Fragment currentFragment = manager.findFragmentByTag(DmmOlgIdProfileRegisterFragment.class.getName());
        if (currentFragment == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.dmm_olgid_sdk_fragment_base, fragment, DmmOlgIdProfileRegisterFragment.class.getName());
            transaction.show(fragment);
            transaction.commit();
        }
    }

    private void showUserCheckErrorDialog(final String title, final String body, final String key, final int code) {
        // The dialog is shown via runOnUiThread, so the fragment transaction happens on the UI
        // thread whichever thread calls in.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FragmentManager manager = getSupportFragmentManager();
                // The activity sets the fields on the new instance before show(), and
                // onSaveInstanceState carries them across recreation.
                final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
                alert.mTitle = title;
                alert.mBody = body;
                alert.mKey = key;
                alert.mCode = code;
                alert.show(manager, alert.getClass().getName());
            }
        });
    }

    /**
     * This is the Throwable variant. It leaves mCode at 0, and the error is what onDismiss
     * returns.
     */
    private void showUserCheckErrorDialog(final String title, final String body, final String key, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FragmentManager manager = getSupportFragmentManager();
                final UserCheckErrorAlertFragment alert = new UserCheckErrorAlertFragment();
                alert.mTitle = title;
                alert.mBody = body;
                alert.mKey = key;
                alert.mError = error;
                alert.show(manager, alert.getClass().getName());
            }
        });
    }

    private void showNetworkErrorDialog(String body, Throwable error) {
        final String title = getString(R.string.dmm_olgid_sdk_network_error_title);
        showUserCheckErrorDialog(title, body, "network", error);
    }

    /**
     * This is used only for HTTP status failures. The status becomes the returned code under
     * "http_status".
     */
    private void showNetworkErrorDialog(String body, int code) {
        final String title = getString(R.string.dmm_olgid_sdk_network_error_title);
        showUserCheckErrorDialog(title, body, "http_status", code);
    }

    private void showNetworkErrorDialogWithHttpStatus(int bodyResId, int status) {
        // For example, status 404 yields the body "404 : " followed by the resource text.
        String body = Integer.toString(status) + " : " + getString(bodyResId);
        showNetworkErrorDialog(body, status);
    }

    private void showNetworkErrorDialog(int bodyResId, Throwable error) {
        String body = getString(bodyResId);
        showNetworkErrorDialog(body, error);
    }

    private void showUserCheckErrorDialog(String body, int code) {
        String title = getString(R.string.dmm_olgid_sdk_user_check_error_title);
        showUserCheckErrorDialog(title, body, "user_check", code);
    }

    private void showUserCheckErrorDialog(int bodyResId, int code) {
        // The code is placed in front of the message so the user sees the error number. The same
        // number is returned as the result extra.
        String body = Integer.toString(code) + " : " + getString(bodyResId);
        showUserCheckErrorDialog(body, code);
    }

    /**
     * Unlike the numbered user-check path, the body carries no prefix and the returned code is 0.
     */
    private void showUserCheckErrorDialog(int bodyResId) {
        String title = getString(R.string.dmm_olgid_sdk_user_check_error_title);
        String body = getString(bodyResId);
        showUserCheckErrorDialog(title, body, "already_register", 0);
    }

    private void checkUser() {
        DmmOlgId sdk = DmmOlgId.getInstance();
        // The progress bar is shown before the request is sent and is hidden again in onSuccess.
        getProgressBar().setVisibility(View.VISIBLE);

        // The sandbox flag and application ID select the endpoint whose profile-registered check
        // URL the request targets. The SDK's unique ID is attached through the helper.
        DmmOlgIdEndpoint dmmOlgIdEndpoint = DmmOlgIdEndpoint.getEndpoint(sdk.isSandbox(), sdk.getApplicationID());
        DmmUserCheckRequestCreatedHelper helper = new DmmUserCheckRequestCreatedHelper(dmmOlgIdEndpoint.getProfileRegisteredCheckURL());
        helper.setUniqueID(sdk.getUniqueID());
        DmmApiRequest request = new DmmApiRequest(helper, mUserCheckCallback);
        request.setRetryPolicy(new DmmOlgIdRetryPolicy());
        DmmOlgIdOAuthRequestQueue.clearAuthToken();
        // The auth token is cleared on every check before the request joins the shared queue.
        DmmOlgIdOAuthRequestQueue.getInstance().add(request.getRequest());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including returns from other screens, so the check and
        // progress bar repeat each time.
        checkUser();
    }

    @Override
    public void onBackPressed() {
        // The canceled result is set before super so it is already in place when the default back
        // handling finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
