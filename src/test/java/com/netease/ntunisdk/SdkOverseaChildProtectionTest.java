/*
 * Tests the oversea child-protection plugin through SdkMgr's ntExtendFunc entry point against a
 * local harness server. Login checks query the server and may open a verify page. API calls become
 * server requests whose results come back to the game as JSON replies. Page notifications, sent as
 * ngwebview_notify_native, decide the outcome of open pages. Each test starts logged in with
 * protection on.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SdkOverseaChildProtectionTest {
    private static final String TAG = "SdkOverseaChildProtection";
    private Harness h;
    /**
     * SdkMgr's shared instance, so property changes persist until tearDown resets them.
     */
    private final SdkBase base = SdkMgr.getInst();

    @Before
    public void setUp() throws Exception {
        base.setPropStr("UNISDK_JF_GAS3_URL", "https://gas-test.example/");
        h = new Harness();
        // the local sign-in, before child protection checks logins
        base.setPropInt("ENABLE_OVERSEA_CHILD_PROTECT", 0);
        base.login();
        base.setPropInt("ENABLE_OVERSEA_CHILD_PROTECT", 1);
        base.setPropInt("GLOBAL_SWITCH_ACCOUNT", 0);
        base.setPropStr("OVERSEA_CHILD_PROTECT_SERVER_URL", h.url());
    }

    @After
    public void tearDown() {
        h.stop();
        base.resetCommonProp();
    }

    /**
     * Sends a notification as the web page would; body is inserted as raw text, so it must already
     * be valid JSON.
     */
    private void page(String methodId, String body) {
        base.ntExtendFunc("{\"methodId\":\"ngwebview_notify_native\",\"reqData\":{\"methodId\":\"" + methodId
                + "\",\"body\":" + body + "}}");
    }

    /**
     * Sends a plugin call and returns the n-th reply the game has received, parsed; n counts
     * replies from 1 within each test.
     */
    private JSONObject api(int n, String json) throws Exception {
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\"," + json + "}");
        return new JSONObject(h.call(n));
    }

    @Test
    public void loginCheckQueriesTheServerAndTheVerifyPageDecidesTheLogin() {
        h.replies.put("/account/query", "{\"code\":0,\"minor_status\":101,\"need_verify\":1,\"verify_url\":\"https://v.example/p\"}");
        base.setPropInt("GLOBAL_SWITCH_ACCOUNT", 1);
        // the game's login goes to the main channel's module, whose login result goes to this login plugin
        base.login();
        // The query runs asynchronously; MINOR_STATUS turning 101 shows its reply was applied.
        Harness.await(() -> base.getPropInt("MINOR_STATUS", 0) == 101);

        Harness.Req r = h.requests.get(0);
        assertEquals("GET /account/query", r.method + " " + r.path);
        // the local account's login JSON: its sdkuid, and its chl_sdk_json as the URL-safe Base64 sign
        String uin = base.getPropStr("UIN"), sign = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"uin\":\"" + uin + "\",\"session\":\"" + base.getPropStr("SESSION") + "\"}").getBytes());
        for (String p : new String[]{"scene=login", "lang=JA", "login_channel=netease_global", "jf_game_id=dwrg",
                "app_channel=netease", "sdkuid=" + uin, "sign=" + sign, "gas_env=test", "cp=a", "cv=1.2.0"}) {
            // Wrapping the query in & on both sides makes each pair match whole, so cp=a would not
            // match a query holding cp=ab.
            assertTrue(r.query, ("&" + r.query + "&").contains("&" + p + "&"));
        }
        assertTrue(Harness.logged(TAG, "startChildProtectionByLogin#openWebView:https://v.example/p"));

        // the page reports a minor who may not play: login is refused, as 17 with account switching on
        page("parent_verify", "{\"minor_status\":101}");
        page("closeWebView", "{}");
        assertEquals(0, base.getPropInt("LOGIN_STAT", -1));
        assertTrue(Harness.logged("UniSDK Base", "login done: 17"));
    }

    @Test
    public void loginCheckRefusesOnAQueryErrorAndPassesWhenSwitchedOff() {
        h.replies.put("/account/query", "{\"code\":5,\"msg\":\"bad\"}");
        // loginDone(0) after a query answering code 5 ends as login done 16 with LOGIN_STAT 0.
        base.loginDone(0);
        Harness.await(() -> Harness.logged("UniSDK Base", "login done: 16"));
        assertEquals(0, base.getPropInt("LOGIN_STAT", -1));

        base.setPropInt("ENABLE_OVERSEA_CHILD_PROTECT", 0);
        // With the flag off, the code passed in reaches login done unchanged, 13 here, and the
        // request count stays at one, so no query was made.
        base.loginDone(13);
        assertTrue(Harness.logged("UniSDK Base", "login done: 13"));
        assertEquals(1, h.requests.size());
    }

    @Test
    public void apiCallsGoToTheServerAndAnswerTheGame() throws Exception {
        // With no reply set for this path, the POST's answer is taken as success with errorCode 0.
        JSONObject reply = api(1, "\"methodId\":\"resetPinCode\"");
        assertEquals("POST /parent/pin/reset", h.requests.get(0).method + " " + h.requests.get(0).path);
        assertEquals(0, reply.getInt("errorCode"));
        assertTrue(reply.getJSONObject("result").getBoolean("success"));

        h.replies.put("/parent/pin/verified-result", "{\"code\":7,\"msg\":\"wrong pin\"}");
        // The server's code and msg become the reply's errorCode and errorMsg with success false;
        // the pin travels in the POST body.
        reply = api(2, "\"methodId\":\"checkPinCode\",\"pinCode\":\"1234\"");
        assertTrue(h.requests.get(1).body.contains("pin=1234"));
        assertEquals("7 wrong pin false", reply.getInt("errorCode") + " " + reply.getString("errorMsg") + " "
                + reply.getJSONObject("result").getBoolean("success"));

        api(3, "\"methodId\":\"revokeLoginAuth\"");
        assertEquals("POST /account/revoke_login", h.requests.get(2).method + " " + h.requests.get(2).path);

        // The reply carries the server's minor_status 105 rather than the stored 104.
        base.setPropInt("MINOR_STATUS", 104);
        h.replies.put("/account/query", "{\"minor_status\":105}");
        reply = api(4, "\"methodId\":\"parentVerify\"");
        assertTrue(h.requests.get(3).query.contains("scene=call"));
        assertEquals(105, reply.getJSONObject("result").getInt("minor_status"));

        // adult verification opens its page; the page's answer is the reply
        h.replies.put("/account/age/verification/query", "{\"has_passed\":0,\"verify_url\":\"https://v.example/age\"}");
        // adultVerify queries with ignore_prev=0 and, as has_passed is 0, opens the verify_url
        // page; its reply comes only after the page reports and closes, with verify_status 1 from
        // has_passed 1.
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\",\"methodId\":\"adultVerify\"}");
        Harness.await(() -> Harness.logged(TAG, "adultVerify#openWebView:https://v.example/age"));
        assertTrue(h.requests.get(4).query.contains("ignore_prev=0"));
        page("account_age_verification", "{\"has_passed\":1,\"minor_status\":104}");
        page("closeWebView", "{}");
        reply = new JSONObject(h.call(5));
        assertEquals("adultVerify 0", reply.getString("methodId") + " " + reply.getInt("errorCode"));
        assertEquals(1, reply.getJSONObject("result").getInt("verify_status"));

        // the pin and purchase-limit pages are opened on the server's host
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\",\"methodId\":\"checkPinCodePage\"}");
        // These pages open on the harness's own host at the asserted path and make no server
        // request, as the final count of five shows.
        assertTrue(Harness.logged(TAG, "checkPinCodePage#openWebView:" + h.url() + "/parent/pin/redirect?"));
        page("parent_pin", "{\"success\":1}");
        page("closeWebView", "{}");
        reply = new JSONObject(h.call(6));
        assertEquals("checkPinCodePage 0", reply.getString("methodId") + " " + reply.getInt("errorCode"));
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\",\"methodId\":\"modifyPurchaseLimit\"}");
        assertTrue(Harness.logged(TAG, "modifyPurchaseLimit#openWebView:" + h.url() + "/purchase-limit/start?"));
        page("closeWebView", "{}");

        // After logout a call answers 12 require login, and with the plugin switched off it
        // answers 1 not support!; neither reaches the server.
        base.logout();
        reply = api(7, "\"methodId\":\"resetPinCode\"");
        assertEquals("12 require login", reply.getInt("errorCode") + " " + reply.getString("errorMsg"));
        base.setPropInt("ENABLE_OVERSEA_CHILD_PROTECT", 0);
        reply = api(8, "\"methodId\":\"resetPinCode\"");
        assertEquals("1 not support!", reply.getInt("errorCode") + " " + reply.getString("errorMsg"));
        assertEquals(5, h.requests.size());
    }

    @Test
    public void aPageAskedForWhileAnotherIsOpenWaitsUntilItCloses() throws Exception {
        h.replies.put("/account/age/verification/query", "{\"has_passed\":0,\"verify_url\":\"https://v.example/age\"}");
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\",\"methodId\":\"adultVerify\"}");
        Harness.await(() -> Harness.logged(TAG, "adultVerify#openWebView:https://v.example/age"));
        // Asked for while the age page is open, the pin page is queued rather than opened.
        base.ntExtendFunc("{\"channel\":\"oversea_child_protection\",\"methodId\":\"checkPinCodePage\"}");

        // the open page answers for itself, then the waiting page opens
        page("account_age_verification", "{\"has_passed\":1,\"minor_status\":104}");
        page("closeWebView", "{}");
        JSONObject reply = new JSONObject(h.call(1));
        assertEquals("adultVerify 0", reply.getString("methodId") + " " + reply.getInt("errorCode"));
        page("parent_pin", "{\"success\":1}");
        page("closeWebView", "{}");
        reply = new JSONObject(h.call(2));
        assertEquals("checkPinCodePage 0", reply.getString("methodId") + " " + reply.getInt("errorCode"));
    }
}
