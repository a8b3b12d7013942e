/*
 * Shows a sandbox login form, sends the entered ID and password as a Volley request, and on
 * success stores the returned IDs and ends the host activity with RESULT_OK. The button listener
 * opens a progress dialog first, and that open dialog also stops a second submit while one is
 * pending. The success, error and parse callbacks each close it again. When the user ticks the
 * checkbox, login details are kept in private shared preferences and read back to fill the form
 * when the view is built. Accounts whose grade equals the guest value are refused with a toast and
 * stay on the form.
 */
package com.galratix.android.sdk.olgid.app.auth.sandbox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiRequest;
import com.galratix.android.api.sandbox.connection.DmmSandboxApiResponse;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginRequestCreatedHelper;
import com.galratix.android.api.sandbox.login.DmmSandboxLoginResponse;
import com.galratix.android.sdk.olgid.DmmOlgId;
import com.galratix.android.sdk.olgid.R;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("FieldCanBeLocal")
public class DmmOlgIdSandboxLoginFragment extends Fragment {

    /**
     * The numeric error code fills the first placeholder and the server message follows on a
     * second line.
     */
    private static final String ERROR_MESSAGE_FORMAT = "エラーコード：%d\n%s";
    private static final String GRADE_GUEST = "1";

    private TextView mAnnounce;
    private EditText mUserId;
    private EditText mPassword;
    private CheckBox mIsSaveLoginInfo;

    private ProgressDialog mProgressDialog;

    /**
     * The preference file name comes from this class's name. These private keys are read and
     * written only by this fragment.
     */
    private interface Preference {
        String NAME = DmmOlgIdSandboxLoginFragment.class.getName() + ".pref";

        interface Key {
            String IS_SAVE_LOGIN_INFO = "is_save_login_info";
            String USER_ID = "login_user_id";
            String PASSWORD = "login_password";
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // showProgressDialog returns true when a dialog is already showing, so a tap during a
            // pending request does nothing.
            if (!showProgressDialog()) {
                InputMethodManager inputMethodMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The values are captured at click time because the callbacks run later and must
                // save exactly what was sent, even if the fields are edited meanwhile.
                final String userId = mUserId.getText().toString();
                final String password = mPassword.getText().toString();
                final boolean isSaveLoginInfo = mIsSaveLoginInfo.isChecked();
                DmmOlgId sdk = DmmOlgId.getInstance();
                String appId = sdk.getApplicationID();
                RequestQueue queue = DmmOlgIdOAuthRequestQueue.getInstance();
                DmmSandboxLoginRequestCreatedHelper helper = new DmmSandboxLoginRequestCreatedHelper(userId, password, appId);
                DmmSandboxApiRequest request = new DmmSandboxApiRequest(helper, new DmmSandboxApiRequest.Callback() {

                    @Override
                    public void onSuccess(DmmSandboxApiResponse data) {
                        // A parsed response can still report failure; that branch shows the error
                        // inline on the form instead of leaving the screen.
                        if (data.isSuccess()) {
                            // A successful response of any other type falls through here and only
                            // leads to the dialog being closed below.
                            if (data instanceof DmmSandboxLoginResponse) {
                                DmmSandboxLoginResponse response = (DmmSandboxLoginResponse) data;
                                // A guest account gets a toast and stays on the form, and no IDs
                                // or login details are stored.
                                if (isGuestSandboxUser(response.getGrade())) {
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        Toast.makeText(activity, R.string.dmm_olgid_sdk_sandbox_login_grade_error, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // The IDs are saved before the result is set, so they are in
                                    // place by the time the activity finishes with RESULT_OK.
                                    final DmmOlgIdSandboxAuthAgent agent = DmmOlgIdSandboxAuthAgent.getInstance(null);
                                    agent.saveUserId(userId);
                                    agent.saveUniqueId(response.getUniqueId());
                                    agent.saveSecureId(response.getSecureId());
                                    saveLoginInfo(isSaveLoginInfo, userId, password);
                                    // getActivity() is null once the fragment is detached, and
                                    // finishing is then skipped.
                                    Activity activity = getActivity();
                                    if (activity != null) {
                                        activity.setResult(Activity.RESULT_OK);
                                        activity.finish();
                                    }
                                }
                            }
                        } else {
                            DmmSandboxApiResponse.Error error = data.getError();
                            // For error code 101 with message m, the announce text is the fixed
                            // prefix with 101, a line break, then m, shown in red.
                            final String message = String.format(ERROR_MESSAGE_FORMAT, error.getErrorCode(), error.getErrorMessage());
                            mAnnounce.setText(message);
                            mAnnounce.setTextColor(Color.RED);
                        }

                        // This runs after every onSuccess outcome, including the guest and error
                        // branches, and posts the dismissal to the UI thread.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onVolleyError(VolleyError error) {
                        // On a network failure a toast is shown and the dialog closed, leaving the
                        // filled form in place for another try.
                        error.printStackTrace();
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.dmm_olgid_sdk_sandbox_login_connection_failed, Toast.LENGTH_LONG).show();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }

                    @Override
                    public void onParserError(Throwable error) {
                        // A parse failure is handled the same way as a network error, but with its
                        // own message.
                        error.printStackTrace();
                        Activity activity = getActivity();
                        if (activity != null) {
                            Toast.makeText(activity, R.string.dmm_olgid_sdk_sandbox_login_parse_failed, Toast.LENGTH_LONG).show();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                }
                            });
                        }
                    }
                });
                // The request starts only once it is added to the shared queue, and its outcome
                // comes back through the callback above.
                queue.add(request.getRequest());
            }
        }
    };


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing container as the root makes the inflater attach the layout to it directly.
        View v = inflater.inflate(R.layout.dmm_olgid_sdk_fragment_sandbox_login, container);
        View button = v.findViewById(R.id.dmm_olgid_sdk_sandbox_login_button);
        mAnnounce = (TextView) v.findViewById(R.id.dmm_olgid_sdk_sandbox_login_announce);
        mUserId = (EditText) v.findViewById(R.id.dmm_olgid_sdk_sandbox_login_id);
        mPassword = (EditText) v.findViewById(R.id.dmm_olgid_sdk_sandbox_login_password);
        mIsSaveLoginInfo = (CheckBox) v.findViewById(R.id.dmm_olgid_sdk_sandbox_login_checkbox_save_id);
        // The fields are prefilled only when the stored flag is true, and missing values become
        // empty strings.
        boolean isSaved = isSavedLoginInfo();
        mIsSaveLoginInfo.setChecked(isSaved);
        if (isSaved) {
            Map<String, String> map = getLoginInfo();
            String userId = map.get(Preference.Key.USER_ID);
            if (userId == null) {
                userId = "";
            }
            String password = map.get(Preference.Key.PASSWORD);
            if (password == null) {
                password = "";
            }
            mUserId.setText(userId);
            mPassword.setText(password);
        }
        button.setOnClickListener(mOnClickListener);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the dialog lazily and keeps it from closing on an outside touch. It returns whether
     * the dialog was already showing, and shows it first if not. It shares the object lock with
     * dismissProgressDialog, so a check-and-show cannot interleave with a dismiss.
     */
    synchronized private boolean showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setMessage(getString(R.string.dmm_olgid_sdk_sandbox_login_connecting));
            mProgressDialog.setCanceledOnTouchOutside(false);
        }

        boolean ret = mProgressDialog.isShowing();

        if (!ret) {
            mProgressDialog.show();
        }

        return ret;
    }

    synchronized private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Dropping the instance means the next showProgressDialog builds a new dialog for the
        // current activity.
        mProgressDialog = null;
    }

    /**
     * Returns false when nothing is stored or the fragment is detached.
     */
    private boolean isSavedLoginInfo() {
        Activity activity = getActivity();
        if (activity != null) {
            final SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, android.content.Context.MODE_PRIVATE);
            return pref.getBoolean(Preference.Key.IS_SAVE_LOGIN_INFO, false);
        }

        return false;
    }

    @SuppressLint("CommitPrefEdits")
    private void saveLoginInfo(boolean isSaveLoginInfo, String userId, String password) {
        Activity activity = getActivity();
        if (activity != null) {
            final SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(Preference.Key.IS_SAVE_LOGIN_INFO, isSaveLoginInfo);
            if (isSaveLoginInfo) {
                editor.putString(Preference.Key.USER_ID, userId);
                editor.putString(Preference.Key.PASSWORD, password);
            }
            editor.commit();
        }
    }

    /**
     * Returns an empty map when the fragment is detached, and onCreateView turns that into empty
     * fields.
     */
    private Map<String, String> getLoginInfo() {
        Map<String, String> map = new HashMap<>(2);
        Activity activity = getActivity();
        if (activity != null) {
            final SharedPreferences pref = activity.getSharedPreferences(Preference.NAME, android.content.Context.MODE_PRIVATE);
            map.put(Preference.Key.USER_ID, pref.getString(Preference.Key.USER_ID, ""));
            map.put(Preference.Key.PASSWORD, pref.getString(Preference.Key.PASSWORD, ""));
        }
        return map;
    }

    /**
     * Calling equals on the constant makes a null grade count as non-guest.
     */
    private static boolean isGuestSandboxUser(String grade) {
        return GRADE_GUEST.equals(grade);
    }

}
