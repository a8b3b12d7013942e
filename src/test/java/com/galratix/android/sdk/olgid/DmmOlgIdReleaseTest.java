/*
 * Drives the SDK's login flow under Robolectric against a local fake token server. Each test sets
 * server.answer to map a recorded request to a status and body. It then plays the WebView
 * redirects or deep link that the login pages would send. Finally it checks the requests the
 * server recorded and the tokens, preferences, callbacks and activity results left behind. The
 * server lives for the whole class, while SDK singletons and recorded requests are reset after
 * every test, so each test starts logged out with an empty request list.
 */
package com.galratix.android.sdk.olgid;

import static com.galratix.android.sdk.olgid.DmmServer.connect;
import static com.galratix.android.sdk.olgid.DmmServer.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galratix.android.sdk.olgid.app.auth.DmmOlgIdAuthFragmentActivity;
import com.galratix.android.sdk.olgid.error.DmmOlgIdInitializeException;
import com.galratix.android.sdk.olgid.example.DmmOlgIdExampleActivity;
import com.galratix.android.sdk.olgid.example.DmmOlgIdExampleApplication;
import com.galratix.doa.DOAAgent;
import com.galratix.doa.R;
import com.galratix.doa.common.ApiErrorEnum;
import com.galratix.doa.register.fragment.RegisterFragment;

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

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The release (DOA) side, started by the example Application's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DmmOlgIdExampleApplication.class)
public class DmmOlgIdReleaseTest {
    /**
     * Started once for the class and shared by every test; only its answer function and its
     * recorded requests change between tests.
     */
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
        // Dropping the singletons lets the next test's SDK be initialized again from the example
        // application's settings, since Robolectric creates the application afresh for each test;
        // without it, a login from one test would carry into the next.
        DmmServer.resetSingletons();
        server.requests.clear();
    }

    /**
     * Builds a token-endpoint reply whose refresh token is the access token prefixed with R-, so
     * token("A1") yields access A1 and refresh R-A1. The id_token has three dot-joined parts, as
     * in a JWT. Its middle part is the claims JSON in unpadded URL-safe Base64, carrying user_id
     * u1, which the SDK later reports as the user id.
     */
    static String token(String accessToken) {
        String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"iss\":\"i\",\"user_id\":\"u1\",\"aud\":\"a\",\"exp\":\"1\",\"iat\":\"1\"}".getBytes(UTF_8));
        return "{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"expires_in\":\"3600\","
                + "\"refresh_token\":\"R-" + accessToken + "\",\"scope\":\"openid\",\"id_token\":\"e30." + claims + ".c2ln\"}";
    }

    /**
     * Runs the example activity through its full lifecycle, clicks the first child of its content
     * root and returns the activity it started for result. Callers build the auth screen from that
     * record's intent, so it gets the same extras a real login would.
     */
    private static ShadowActivity.IntentForResult clickLogin() {
        DmmOlgIdExampleActivity example = Robolectric.buildActivity(DmmOlgIdExampleActivity.class).setup().get();
        ((ViewGroup) example.findViewById(android.R.id.content)).getChildAt(0).performClick();
        return shadowOf(example).getNextStartedActivityForResult();
    }

    @Test
    public void initializesFromTheApplicationSettings() throws Exception {
        // The instance was set up by the example application's onCreate before the test ran, so
        // these values come from its settings, not from anything the test configures.
        DmmOlgId sdk = DmmOlgId.getInstance();
        assertFalse(sdk.isSandbox());
        assertEquals("example_app", sdk.getApplicationID());
        assertFalse(sdk.isLoggedIn());
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("pref_doa", Context.MODE_PRIVATE);
        assertEquals("example_client_id", pref.getString("pref_key_client_id", null));
        assertEquals("dwrgolgid://auth", pref.getString("pref_key_redirect_url", null));

        // Clearing the singletons makes onCreate initialize again instead of finding an existing
        // instance; fail() catches the case where a null client secret is accepted.
        DmmServer.resetSingletons();
        try {
            new DmmOlgIdExampleApplication() {
                @Override
                protected String getClientSecret() {
                    return null;
                }
            }.onCreate();
            fail();
        } catch (DmmOlgIdInitializeException e) {
            assertEquals("Authentication Client Secret is not set, check your Configuration XML.", e.getMessage());
        }
    }

    @Test
    public void logsInThroughTheLoginWebViewAndTheTokenRequests() throws Exception {
        // Only the authorization_code grant gets A1; every other request, here the exchange, gets
        // A2, so the asserts can tell the two replies apart.
        server.answer = r -> connect(200, "0", token("authorization_code".equals(r.param("grant_type")) ? "A1" : "A2"));
        ShadowActivity.IntentForResult started = clickLogin();
        assertEquals(DmmOlgId.REQUEST_LOGIN_OR_REGISTER_USER_ACTIVITY, started.requestCode);
        DmmOlgIdAuthFragmentActivity auth = Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class, started.intent).setup().get();
        WebView web = auth.findViewById(R.id.webview_full_screen);
        ShadowWebView shadowWeb = shadowOf(web);
        // The authorize URL carries the client id and the URL-encoded redirect from the settings,
        // so changing either setting changes this URL.
        assertEquals("http://www.galratix.com/my/-/authorize/?response_type=code&client_id=example_client_id"
                + "&redirect_uri=dwrgolgid%3A%2F%2Fauth", shadowWeb.getLastLoadedUrl());
        assertEquals("DMM-APP", shadowWeb.getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));

        WebViewClient client = shadowWeb.getWebViewClient();
        // Returning true for the redirect means the WebView does not load it; the SDK takes the
        // code from its query instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "dwrgolgid://auth?code=C1"));
        client.shouldOverrideUrlLoading(web, "dwrgolgid://auth?code=C2"); // one is on its way: not sent again
        // The activity finishes only after both token requests have returned, so waiting for that
        // is what makes the server's request list complete.
        waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // One issue request and one exchange are all the login makes; a retry or a request for the
        // second code would raise this count.
        assertEquals(2, server.requests.size());
        DmmServer.Req issue = server.requests.get(0), exchange = server.requests.get(1);
        assertEquals("/connect/v1/token", issue.uri);
        // The issue request uses HTTP Basic: Base64 of the client id, a colon and the client
        // secret from the settings.
        assertEquals("Basic " + Base64.getEncoder().encodeToString("example_client_id:example_client_secret".getBytes(UTF_8)),
                issue.authorization);
        assertEquals("C1", issue.param("code"));
        assertEquals("dwrgolgid://auth", issue.param("redirect_uri"));
        assertEquals("exchange_token", exchange.param("grant_type"));
        assertEquals("A1", exchange.param("access_token"));

        DmmOlgId sdk = DmmOlgId.getInstance();
        assertTrue(sdk.isLoggedIn());
        assertFalse(sdk.isAccessTokenExpired());
        // expires_in is 3600 seconds; the window allows up to ten seconds between the SDK stamping
        // the expiry and this read, e.g. a read 2 s later gives 3598000 ms.
        long expiresIn = sdk.getAccessTokenExpirationDate().getTime() - System.currentTimeMillis();
        assertTrue(expiresIn > 3590_000 && expiresIn <= 3600_000);
        // The stored access token is the exchanged A2, but the refresh token is R-A1 from the
        // first reply, not R-A2 from the exchange, so the exchange replaces only the access token.
        assertEquals("A2", DOAAgent.getInstance().getAccessToken());
        assertEquals("R-A1", DOAAgent.getInstance().getRefreshToken());
        assertEquals("u1", DOAAgent.getInstance().getUserId());
    }

    @Test
    public void aFailedTokenRequestEndsTheLoginWithItsCodeAndMessage() throws Exception {
        // connect returns the same String[] shape of status and body as the raw pair after it;
        // that pair skips connect and answers 200 with a body that is not JSON.
        String[][] answers = {connect(400, "1", "{\"code\":\"E210006\",\"reason\":\"r\"}"), {"200", "not json"}};
        String[] codes = {"E210006", "E100000"};
        // The two steps share one server and are not reset in between; each builds a fresh auth
        // activity with no intent and sends its own code, E0 then E1.
        for (int i = 0; i < 2; i++) {
            // The lambda needs a final copy of the loop index to capture it.
            final int step = i;
            // the token request fails; then the token is issued but its extension is answered with no result
            server.answer = r -> step == 1 && "authorization_code".equals(r.param("grant_type"))
                    ? connect(200, "0", token("A1")) : answers[step];
            DmmOlgIdAuthFragmentActivity auth = Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class).setup().get();
            WebView web = auth.findViewById(R.id.webview_full_screen);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dwrgolgid://auth?code=E" + i);
            waitFor(auth::isFinishing);
            // Both failures end with the NG result code. The error code and the enum message for
            // that code are passed back: E210006 from the server's body on the first step, and
            // E100000 when the exchange reply cannot be read.
            assertEquals(DmmOlgId.RESULT_CODE_LOGIN_REGISTER_NG, shadowOf(auth).getResultCode());
            Intent data = shadowOf(auth).getResultIntent();
            assertEquals(codes[i], data.getStringExtra("error_code"));
            assertEquals(ApiErrorEnum.valueOf(codes[i]).getErrorMessage(), data.getStringExtra("error_message"));
            assertFalse(DmmOlgId.getInstance().isLoggedIn());
        }
    }

    @Test
    public void registersInTheWebViewAndComesBackByTheDeepLink() throws Exception {
        // the login page links to the member registration: the same screen shows the registration
        DmmOlgIdAuthFragmentActivity auth = Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class, clickLogin().intent).setup().get();
        WebView login = auth.findViewById(R.id.webview_full_screen);
        // A registration URL met in the login WebView makes the screen switch to a
        // RegisterFragment instead of loading the URL there.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "https://www.dmm.com/my/-/register/");
        // The fragment transaction runs on the main looper, so the looper must be idled before the
        // fragment can be looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RegisterFragment register = (RegisterFragment) auth.getSupportFragmentManager().getFragments().get(0);
        ShadowWebView page = shadowOf(register.getWebView());
        // The registration page gets the client id appended as a query parameter and the same app
        // header as the login page.
        assertEquals("https://www.dmm.com/my/-/register/?client_id=example_client_id", page.getLastLoadedUrl());
        assertEquals("DMM-APP", page.getLastAdditionalHttpHeaders().get("SMARTPHONE_APP"));

        // the registration page sends the member back to the app with a code
        server.answer = r -> connect(200, "0", token("A1"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dwrgolgid://auth?code=R1"));
        // The deep link must resolve through the manifest to the auth activity, so building that
        // activity from the link follows the same route a returning browser takes.
        assertEquals(DmmOlgIdAuthFragmentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(link, 0).get(0).activityInfo.name);
        DmmOlgIdAuthFragmentActivity back = Robolectric.buildActivity(DmmOlgIdAuthFragmentActivity.class, link).setup().get();
        // Built from the link, the activity sends code R1 to the token server, shows the toast,
        // starts the activity checked below and finishes.
        waitFor(back::isFinishing);
        assertEquals("R1", server.requests.get(0).param("code"));
        assertEquals("会員登録が完了しました。", ShadowToast.getTextOfLatestToast());
        Intent launcher = shadowOf(back).getNextStartedActivity();
        assertEquals("com.netease.neox.NeoXClient", launcher.getComponent().getClassName());
        assertTrue(DmmOlgId.getInstance().isLoggedIn());

        // a member is not sent to the registration again
        DmmOlgIdExampleActivity example = Robolectric.buildActivity(DmmOlgIdExampleActivity.class).setup().get();
        assertTrue(DmmOlgId.getInstance().registerUser(example));
    }

    @Test
    public void updatesExtendsAndPublishesTheTokenThenLogsOut() throws Exception {
        DOAAgent agent = DOAAgent.getInstance();
        // Seeds the stored tokens directly, so the update path runs without a WebView login; the
        // id token is taken from the same token JSON, so its claims give user_id u1.
        agent.saveAccessToken("A1");
        agent.saveRefreshToken("R1");
        agent.saveAccessTokenScope("openid");
        agent.saveIdToken(new org.json.JSONObject(token("A1")).getString("id_token"));
        // The expiration is stored as epoch seconds: now plus 600.
        agent.saveAccessTokenExpiration(String.valueOf(System.currentTimeMillis() / 1000 + 600)); // under an hour left
        // Session requests get the unique and secure ids, a refresh_token grant gets A2, and any
        // other token request, here the extension, gets A3.
        server.answer = r -> r.uri.endsWith("issue_session_id") ? connect(200, "0", "{\"unique_id\":\"U9\",\"secure_id\":\"S9\"}")
                : connect(200, "0", token("refresh_token".equals(r.param("grant_type")) ? "A2" : "A3"));
        List<String> events = new ArrayList<>();
        // Each callback appends one line, so the order and outcome of the asynchronous calls can
        // be checked as a single list.
        DmmOlgIdAccessTokenCallback callback = new DmmOlgIdAccessTokenCallback() {
            public void onSuccess(DmmOlgId olgId, Kind kind) {
                events.add("ok " + kind);
            }

            public void onFailure(DmmOlgId olgId, Kind kind, ErrorKind errorKind) {
                events.add("failure " + kind + " " + errorKind);
            }

            public void onApiFailure(DmmOlgId olgId, Kind kind, String error, String description) {
                events.add("api " + kind + " " + error + " " + description);
            }
        };
        DmmOlgId sdk = DmmOlgId.getInstance();
        // Each call waits for its callback before the next starts, because each uses the token the
        // previous one stored: update sends R1 and stores A2, extension sends A2 and stores A3,
        // and the session request carries Bearer A3.
        sdk.updateAccessToken(callback);
        waitFor(() -> events.size() == 1);
        sdk.extendAccessTokenExpiration(callback);
        waitFor(() -> events.size() == 2);
        sdk.publishInternalSession(callback);
        waitFor(() -> events.size() == 3);
        assertEquals("[ok UPDATE_ACCESS_TOKEN, ok EXTEND_ACCESS_TOKEN, ok PUBLISH_INT_SESSION]", events.toString());
        assertEquals("R1", server.requests.get(0).param("refresh_token"));
        assertEquals("A2", server.requests.get(1).param("access_token"));
        assertEquals("Bearer A3", server.requests.get(2).authorization);
        assertEquals("u1", server.requests.get(2).param("user_id"));
        // The scope seeded as openid is kept through the update and the extension.
        assertEquals("openid", agent.getAccessTokenScope());
        assertEquals("U9", sdk.getUniqueID());
        assertEquals("S9", sdk.getSecureID());

        // A 400 carrying an error code reaches onApiFailure rather than onFailure, with the enum's
        // message for that code as the description.
        server.answer = r -> connect(400, "1", "{\"code\":\"E210007\",\"reason\":\"r\"}");
        sdk.extendAccessTokenExpiration(callback);
        waitFor(() -> events.size() == 4);
        assertEquals("api EXTEND_ACCESS_TOKEN E210007 " + ApiErrorEnum.E210007.getErrorMessage(), events.get(3));

        CookieManager cookies = CookieManager.getInstance();
        // Two cookies on the service host: after logout the host has none, yet keep can still be
        // read on the parent domain while secid cannot.
        cookies.setCookie("https://www.galratix.com", "secid=s1");
        cookies.setCookie("https://www.galratix.com", "keep=k1");
        sdk.logout();
        assertFalse(sdk.isLoggedIn());
        assertEquals("", agent.getRefreshToken());
        assertEquals("", agent.getAccessTokenExpiration()); // a later token update does not take it for valid
        assertEquals("", sdk.getSecureID());
        assertEquals(null, cookies.getCookie("https://www.galratix.com"));
        assertEquals("keep=k1", cookies.getCookie(".galratix.com")); // the other cookies come back on the domain
        // The event is read without waiting, so this REQUIRE_LOGIN failure is reported before the
        // call returns.
        sdk.publishInternalSession(callback);
        assertEquals("failure PUBLISH_INT_SESSION REQUIRE_LOGIN", events.get(4));
    }
}
