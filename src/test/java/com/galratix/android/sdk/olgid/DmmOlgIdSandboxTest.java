/*
 * Robolectric tests of the SDK in sandbox mode against a local fake HTTP server. They cover login
 * with id and password, the profile registration check and its error cases, and getting the OLG id
 * through a user check followed by a signed validity check. A test Application switches the
 * development mode to sandbox. One server runs for the whole class; each test sets its answer
 * function and inspects the recorded requests. After every test the SDK singletons are reset and
 * the request list is cleared, and work that finishes off the calling thread is awaited with
 * waitFor before asserting.
 */
package com.galratix.android.sdk.olgid;

import static com.galratix.android.sdk.olgid.DmmServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galratix.android.sdk.olgid.app.auth.sandbox.DmmOlgIdSandboxLoginActivity;
import com.galratix.android.sdk.olgid.app.profile.register.DmmOlgIdProfileRegisterWebViewActivity;
import com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent;
import com.galratix.android.sdk.olgid.example.DmmOlgIdExampleActivity;
import com.galratix.android.sdk.olgid.example.DmmOlgIdExampleApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The sandbox side: the example Application with development mode "sandbox". */
@RunWith(RobolectricTestRunner.class)
@Config(application = DmmOlgIdSandboxTest.SandboxApplication.class)
public class DmmOlgIdSandboxTest {
    /**
     * Overrides only the development mode and keeps the rest of the example app's setup.
     */
    public static class SandboxApplication extends DmmOlgIdExampleApplication {
        @Override
        protected String getDevelopmentMode() {
            return "sandbox";
        }
    }

    /**
     * A successful user-check answer. Its oauth_token t1 and st ST1 reappear in the validity
     * request, and the profile check reads this answer as already registered.
     */
    private static final String USER_CHECK_OK = "{\"code\":\"ok\",\"result\":{\"user_id\":\"olg1\",\"oauth_token\":\"t1\","
            + "\"oauth_token_secret\":\"s1\",\"st\":\"ST1\"}}";
    private static DmmServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new DmmServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void reset() throws Exception {
        // Reset so that the logged-in state and ids left by one test do not reach the next.
        DmmServer.resetSingletons();
        server.requests.clear();
    }

    private static DmmOlgIdExampleActivity example() {
        return Robolectric.buildActivity(DmmOlgIdExampleActivity.class).setup().get();
    }

    /**
     * Drives the real UI. A click on the example screen starts the login activity for result; that
     * activity is then built from the same intent, filled in and submitted, and the caller waits
     * for the outcome.
     */
    private static DmmOlgIdSandboxLoginActivity loginWith(String id, String password) {
        DmmOlgIdExampleActivity example = example();
        ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult started = shadowOf(example).getNextStartedActivityForResult();
        // Confirms the click asked for the login-or-register request code before the started
        // intent is reused.
        assertEquals(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY, started.requestCode);
        DmmOlgIdSandboxLoginActivity login = Robolectric.buildActivity(DmmOlgIdSandboxLoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.dmm_olgid_sdk_sandbox_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.dmm_olgid_sdk_sandbox_login_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.dmm_olgid_sdk_sandbox_login_checkbox_save_id)).setChecked(true);
        login.findViewById(R.id.dmm_olgid_sdk_sandbox_login_button).performClick();
        return login;
    }

    /**
     * Puts a unique id and a secure id into the sandbox auth agent, so later SDK calls see a
     * logged-in user without going through the login screen.
     */
    private static void signIn() {
        DmmOlgIdSandboxAuthAgent agent = DmmOlgIdSandboxAuthAgent.getInstance(null);
        agent.saveUniqueId("U1");
        agent.saveSecureId("S1");
    }

    @Test
    public void logsInWithIdAndPassword() throws Exception {
        // Grade 2 leads to a finished login; the next test shows that grade 1 is refused.
        server.answer = r -> new String[] {"200", "{\"event\":true,\"error\":0,\"data\":{\"uniqueId\":\"U1\",\"secureId\":\"S1\",\"grade\":\"2\"}}"};
        DmmOlgIdSandboxLoginActivity login = loginWith("member", "pw");
        // The login completes asynchronously, so the test waits for finish before reading the
        // result code.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        // The first request goes to the API path with the message name, the app id, and the
        // credentials inside a JSON params field.
        DmmServer.Req req = server.requests.get(0);
        assertEquals("/sp/api/android/", req.uri);
        assertEquals("Auth.LoginSmartPhone", req.param("message"));
        assertEquals("example_app", req.param("appid"));
        JSONObject params = new JSONObject(req.param("params"));
        assertEquals("member", params.getString("loginId"));
        assertEquals("pw", params.getString("password"));

        DmmOlgId sdk = DmmOlgId.getInstance();
        assertTrue(sdk.isSandbox());
        assertTrue(sdk.isLoggedIn());
        assertEquals("U1", sdk.getUniqueID());
        assertEquals("S1", sdk.getSecureID());
        // The ticked save-id box stores the login id under this preference file and key.
        assertEquals("member", login.getSharedPreferences(
                "com.galratix.android.sdk.olgid.app.auth.sandbox.fragment.DmmOlgIdSandboxLoginFragment.pref", Context.MODE_PRIVATE)
                .getString("login_user_id", null));
        sdk.logout();
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void aGuestOrAnApiErrorStaysOnTheLoginScreen() throws Exception {
        // Same ids but grade 1: a grade error toast appears, the screen stays open and no login is
        // recorded.
        server.answer = r -> new String[] {"200", "{\"event\":true,\"error\":0,\"data\":{\"uniqueId\":\"U1\",\"secureId\":\"S1\",\"grade\":\"1\"}}"};
        DmmOlgIdSandboxLoginActivity guest = loginWith("guest", "pw");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(guest.getString(R.string.dmm_olgid_sdk_sandbox_login_grade_error), ShadowToast.getTextOfLatestToast());
        assertFalse(guest.isFinishing());
        assertFalse(DmmOlgId.getInstance().isLoggedIn());

        // An API-level failure is shown in the announce text, in red, starting with the error code
        // 500.
        server.answer = r -> new String[] {"200", "{\"event\":false,\"error\":500}"};
        DmmOlgIdSandboxLoginActivity refused = loginWith("member", "wrong");
        TextView announce = refused.findViewById(R.id.dmm_olgid_sdk_sandbox_login_announce);
        waitFor(() -> announce.getText().toString().startsWith("エラーコード：500\n"));
        assertEquals(Color.RED, announce.getCurrentTextColor());
        assertFalse(refused.isFinishing());
    }

    @Test
    public void checksTheProfileRegistrationAndAnswersEachCase() throws Exception {
        // With a signed-in user, registerProfile returns false and starts the registration
        // activity; that started intent is replayed for every case below.
        signIn();
        assertFalse(DmmOlgId.getInstance().registerProfile(example()));
        // The activity is started through the application, so its intent is read from the
        // application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DmmOlgIdProfileRegisterWebViewActivity.class.getName(), started.getComponent().getClassName());

        // the server's answer, and the dialog text and result extra it gives
        String[][] cases = {
                {"200", USER_CHECK_OK, "プロフィールは登録済みです。", "already_register", "0"},
                {"200", "{\"code\":\"ng\",\"error_no\":2001}", "2001 : このアカウントはご利用いただけません。", "user_check", "2001"},
                {"500", "Internal Server Error", "500 : サーバーがエラーを返しました。", "http_status", "500"}};
        // Each case builds a new activity from the same intent and waits for the alert fragment
        // with the given tag to appear.
        for (String[] c : cases) {
            // c is effectively final in each iteration, so the lambda answers with this case's
            // status and body.
            server.answer = r -> new String[] {c[0], c[1]};
            DmmOlgIdProfileRegisterWebViewActivity check = Robolectric.buildActivity(
                    DmmOlgIdProfileRegisterWebViewActivity.class, started).setup().get();
            String tag = DmmOlgIdProfileRegisterWebViewActivity.UserCheckErrorAlertFragment.class.getName();
            waitFor(() -> check.getSupportFragmentManager().findFragmentByTag(tag) != null);
            DialogFragment alert = (DialogFragment) check.getSupportFragmentManager().findFragmentByTag(tag);
            assertEquals(c[2], ((TextView) ((AlertDialog) alert.getDialog()).findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
            // Advances the main looper 200 ms past the dismiss so the activity can set its result.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertEquals(DmmOlgId.RESULT_CODE_REGISTER_PROFILE_NG, shadowOf(check).getResultCode());
            // The extra's name and value depend on the case: already_register with 0, user_check
            // with the server's error number 2001, and http_status with 500.
            assertEquals(Integer.parseInt(c[4]), shadowOf(check).getResultIntent().getIntExtra(c[3], -1));
        }
        // Requests are cleared after each test, so this is the first user check: a JSON body sent
        // to the API path with an OAuth header carrying the example consumer key.
        DmmServer.Req req = server.requests.get(0);
        assertEquals("/sp/api/android/", req.uri);
        JSONObject body = new JSONObject(req.body);
        assertEquals("User.Check", body.getString("command"));
        assertEquals("U1", body.getJSONObject("params").getString("exploit_id"));
        assertTrue(req.authorization, req.authorization.startsWith("OAuth ") && req.authorization.contains("oauth_consumer_key=\"example_consumer_key\""));

        // not registered yet: the profile registration page
        server.answer = r -> new String[] {"200", "{\"code\":\"ng\",\"error_no\":2000}"};
        // Error 2000 is the one case that opens the registration page instead of an alert.
        DmmOlgIdProfileRegisterWebViewActivity register = Robolectric.buildActivity(
                DmmOlgIdProfileRegisterWebViewActivity.class, started).setup().get();
        waitFor(() -> !register.getSupportFragmentManager().getFragments().isEmpty());
        Fragment page = register.getSupportFragmentManager().getFragments().get(0);
        // The WebView sits in the first fragment; its shadow records the last URL and the extra
        // headers it loaded.
        ShadowWebView web = shadowOf((WebView) page.getView().findViewById(R.id.dmm_olgid_sdk_webview));
        assertEquals("https://sp.galratix.com/netgameapp/regist/index/app_id/example_app", web.getLastLoadedUrl());
        // The page request carries a native app type header with the value Android.
        assertEquals("Android", web.getLastAdditionalHttpHeaders().get("OLGID_SDK_NATIVE_APP_TYPE"));
    }

    @Test
    public void getsTheOlgIdThroughTheUserCheckAndTheSignedValidityCheck() throws Exception {
        // Each callback is recorded as {progress, result}; a success has null progress.
        List<Object[]> results = new ArrayList<>();
        DmmGetOlgIdCallback callback = new DmmGetOlgIdCallback() {
            public void onSuccess(DmmOlgId olgid, DmmOlgIdResult result) {
                results.add(new Object[] {null, result});
            }

            public void onFailure(DmmOlgId olgid, DmmGetOlgIdProgress progress, DmmOlgIdResult result) {
                results.add(new Object[] {progress, result});
            }

            public void onCancel(DmmOlgId olgid) {
            }
        };
        DmmOlgId sdk = DmmOlgId.getInstance();
        sdk.getOlgId(callback, "openid");
        // Before signIn the call fails with RequireLogin synchronously, so the result can be read
        // without waiting.
        assertEquals(DmmOlgIdResult.ErrorKind.RequireLogin, ((DmmOlgIdResult) results.get(0)[1]).getErrorKind());

        signIn();
        // An array, so the answer lambda sees later changes to the validity status code.
        int[] rc = {200};
        // Requests to the makeRequest path get the validity answer, which starts with a throw 1;
        // prefix before the JSON; any other request gets the successful user check.
        server.answer = r -> r.uri.startsWith("/gadgets/makeRequest")
                ? new String[] {"200", "throw 1; {\"dwrgolgid://auth\":{\"rc\":" + rc[0] + ",\"body\":\"checked\"}}"}
                : new String[] {"200", USER_CHECK_OK};
        sdk.getOlgId(callback, "openid");
        // Two results by now: the earlier RequireLogin failure and this call.
        waitFor(() -> results.size() == 2);
        DmmOlgIdResult result = (DmmOlgIdResult) results.get(1)[1];
        assertTrue(result.toString(), result.isSuccess());
        assertEquals("olg1", result.getOlgId());
        // The result text carries the OLG id from the user check, plus the validity answer's rc as
        // http_status and its body.
        assertEquals("{\"result\":\"Success\",\"detail\":{\"olgid\":\"olg1\",\"callback\":{\"http_status\":200,\"body\":\"checked\"}}}",
                result.toString());
        // The second request is the validity check. It sends the target URL, the st and oauth
        // token from the user check, and the scope in postData, and it signs with that token.
        DmmServer.Req validity = server.requests.get(1);
        assertEquals("dwrgolgid://auth", validity.param("url"));
        assertEquals("ST1", validity.param("st"));
        assertEquals("t1", validity.param("OAUTH_REQUEST_TOKEN"));
        assertEquals("scope=openid", validity.param("postData"));
        assertTrue(validity.authorization, validity.authorization.contains("oauth_token=\"t1\""));
        // The successful user check also marks the profile as registered, so registerProfile now
        // returns true.
        assertTrue(sdk.registerProfile(example())); // the check found the profile

        // With rc 403 the call fails at the CheckingValidity step with OlgIdValidityError, and 403
        // is reported as the callback status code.
        rc[0] = 403;
        sdk.getOlgId(callback, "openid");
        waitFor(() -> results.size() == 3);
        assertEquals(DmmGetOlgIdProgress.CheckingValidity, results.get(2)[0]);
        result = (DmmOlgIdResult) results.get(2)[1];
        assertEquals(DmmOlgIdResult.ErrorKind.OlgIdValidityError, result.getErrorKind());
        assertEquals(403, result.getCallbackStatusCode());
    }
}
