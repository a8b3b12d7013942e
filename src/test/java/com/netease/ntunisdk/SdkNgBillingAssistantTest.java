/*
 * Drives the ngbilling_assistant module through SdkBase.ntExtendFunc against a Harness that serves
 * canned replies by path, records each outgoing request and collects the replies sent back to the
 * game. setUp points the GAS3 URL property at the harness and sets the aid and log key that the
 * signed calls need. tearDown stops the harness and resets common properties, because every test
 * shares one SdkMgr instance. Each test checks the success path first, then clears a required
 * property to show the call is refused before any request goes out.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkNgBillingAssistantTest {
    /**
     * Recreated for each test; its URL feeds the server property, and its request list is checked
     * by index.
     */
    private Harness h;
    /**
     * SdkMgr.getInst() is shared by every test in the run, so tearDown resets its common
     * properties.
     */
    private final SdkBase base = SdkMgr.getInst();

    @Before
    public void setUp() throws Exception {
        h = new Harness();
        base.setPropStr("UNISDK_JF_GAS3_URL", h.url());
        base.setPropStr("USERINFO_AID", "a1");
        base.setPropStr("JF_LOG_KEY", "key");
    }

    @After
    public void tearDown() {
        h.stop();
        base.resetCommonProp();
    }

    /**
     * Wraps the fields in a JSON object routed to the ngbilling_assistant channel, sends it, and
     * parses the harness's reply number n; callers number replies 1, 2, 3 in the order they make
     * calls.
     */
    private JSONObject call(int n, String json) throws Exception {
        base.ntExtendFunc("{\"channel\":\"ngbilling_assistant\"," + json + "}");
        return new JSONObject(h.call(n));
    }

    @Test
    public void loginSetsTheSessionAndShareChannel308MapsHere() {
        // Child protection is off so that login finishes at once, which the log line checks as
        // login done code 0.
        base.setPropInt("ENABLE_OVERSEA_CHILD_PROTECT", 0);
        SdkNgBillingAssistant module = (SdkNgBillingAssistant) base.getAllSdkInstMap().get("ngbilling_assistant");
        module.login();
        assertEquals("SdkNgBillingAssistantUid", base.getPropStr("UIN"));
        assertEquals("SdkNgBillingAssistantSession", module.getLoginSession());
        assertTrue(base.hasLogin());
        assertTrue(Harness.logged("UniSDK Base", "login done: 0"));

        ShareInfo info = new ShareInfo();
        info.setShareChannel(308);
        // This module claims share channel 308; any other channel, such as 101, gets the empty
        // string.
        assertEquals("ngbilling_assistant", module.specialShareChannel(info));
        info.setShareChannel(101);
        assertEquals("", module.specialShareChannel(info));
    }

    @Test
    public void queryPreferenceHostIdAsksTheGasServerSigned() throws Exception {
        h.replies.put("/query_preference_hostid", "{\"hostid\":7}");
        JSONObject reply = call(1, "\"methodId\":\"queryPreferenceHostId\"");
        // Code and hostid are joined into one string so that a single assert shows both on
        // failure: respCode 0 and hostid 7 from the canned reply.
        assertEquals("0 7", reply.getString("respCode") + " " + reply.getJSONObject("result").getInt("hostid"));
        assertEquals("gameid=dwrg&aid=a1", h.requests.get(0).query);
        assertNotNull(h.requests.get(0).sign);

        // With an empty aid the module answers respCode 2 and sends nothing, so the request count
        // stays at one.
        base.setPropStr("USERINFO_AID", "");
        reply = call(2, "\"methodId\":\"queryPreferenceHostId\"");
        assertEquals("2", reply.getString("respCode"));
        assertEquals(1, h.requests.size());
    }

    @Test
    public void openLimitedConsumptionDialogShowsTheRulesAndKeepsThem() throws Exception {
        h.replies.put("/get_sdk_aas_config", "{\"code\":200,\"subcode\":1,\"config\":{\"aas\":{\"pay_rules_detail\":\"rules\"}}}");
        // reacquire true forces a fetch from the config server; the reply carries errorCode 0 and
        // the rules text, and a dialog shows the same text.
        JSONObject reply = call(1, "\"methodId\":\"openLimitedConsumptionDialog\",\"reacquire\":true");
        assertEquals("0 rules", reply.getInt("errorCode") + " " + reply.getString("pay_rules_detail"));
        // gameid, the channels, platform and sdk_version all come from configuration this test
        // does not set.
        assertEquals("gameid=dwrg&login_channel=netease_global&app_channel=netease&platform=ad&sdk_version=1.0", h.requests.get(0).query);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("rules", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
        dialog.dismiss();

        // No second request is sent because the rules from the first fetch are kept; with
        // disableWindow no new dialog appears, so the latest dialog is still the dismissed one.
        reply = call(2, "\"methodId\":\"openLimitedConsumptionDialog\",\"disableWindow\":true");
        // Runs any posted UI work first, so a dialog shown late would still be caught by the check
        // below.
        ShadowLooper.idleMainLooper();
        assertEquals("rules", reply.getString("pay_rules_detail"));
        assertEquals(1, h.requests.size());
        assertTrue(!ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void queryLimitedProductPostsTheRoleAndNeedsTheLogKey() throws Exception {
        // Role uid, host id and UIN are set so that the posted body can be checked field by field.
        base.setPropStr("USERINFO_UID", "r1");
        base.setPropStr("USERINFO_HOSTID", "h1");
        base.setPropStr("UIN", "u1");
        h.replies.put("/query_limited_product", "{\"limited\":[]}");
        JSONObject reply = call(1, "\"methodId\":\"queryLimitedProduct\",\"product_list\":[\"p1\"]");
        assertEquals("0 0", reply.getString("respCode") + " " + reply.getInt("errorCode"));
        JSONObject body = new JSONObject(h.requests.get(0).body);
        assertEquals("dwrg r1 h1 a1 u1 netease p1", body.getString("gameId") + " " + body.getString("roleid") + " "
                + body.getString("hostid") + " " + body.getString("aid") + " " + body.getString("sdkuid") + " "
                + body.getString("app_channel") + " " + body.getJSONArray("product_list").getString(0));
        assertNotNull(h.requests.get(0).sign);

        // Without the log key the call is refused with respCode 2, and an unknown methodId gets
        // respCode 1; neither one sends a request.
        base.setPropStr("JF_LOG_KEY", "");
        assertEquals("2", call(2, "\"methodId\":\"queryLimitedProduct\"").getString("respCode"));
        assertEquals("1", call(3, "\"methodId\":\"noSuchMethod\"").getString("respCode"));
        assertEquals(1, h.requests.size());
    }
}
