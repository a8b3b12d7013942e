/*
 * Tests the linegame module built on the Trident test double. It covers phase and app id on init,
 * forwarding of activity lifecycle, and account, friend and share calls made on the main SDK
 * instance. It also covers language and information queries and following the official account
 * through a cookie and web view. Game callbacks are read back from the base log and
 * extend-function replies from the listener; TridentHost holds the double's static state and is
 * reset before each test.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.linecorp.trident.android.TridentHost;
import com.linecorp.trident.android.binding.AuthManager;
import com.linecorp.trident.android.binding.AuthProvider;
import com.linecorp.trident.android.binding.Phase;
import com.linecorp.trident.android.binding.TridentSDK;
import com.linecorp.trident.android.graph.binding.UserProfile;
import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkLinegameTridentTest {
    /**
     * Extend-function replies in arrival order; call expects each reply to arrive before
     * ntExtendFunc returns.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void props() {
        TridentHost.reset();
        SdkMgr.getInst().setExtendFuncListener(replies::add);
    }

    static UserProfile profile(String key, String name) {
        UserProfile p = new UserProfile();
        p.setUserKey(key);
        p.setDisplayName(name);
        p.setPictureUrl("http://pic/" + key);
        p.setProviderId(AuthProvider.AuthProviderLine);
        p.setProviderKey("line-" + key);
        return p;
    }

    static void signIn() {
        // The callback asserts success; the OpenChat tests also use this to obtain a token before
        // their calls.
        AuthManager.getInstance().signIn(AuthProvider.AuthProviderLine, (ok, error) -> assertTrue(ok));
    }

    /** The last log of the UniSDK base (the game's callbacks) that starts with the prefix, without it. */
    static String callback(String prefix) {
        // Keeps the last match, so a later callback with the same prefix wins; null means none was
        // logged.
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK Base")) {
            if (item.msg.startsWith(prefix)) found = item.msg.substring(prefix.length());
        }
        return found;
    }

    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(msg)) return true;
        }
        return false;
    }

    private JSONObject call(String json) throws Exception {
        int before = replies.size();
        SdkMgr.getInst().ntExtendFunc(json);
        // No looper idling here: the reply must be delivered within ntExtendFunc itself.
        assertEquals(before + 1, replies.size());
        return new JSONObject(replies.get(before));
    }

    @Test
    public void tridentPathTakesThePhaseFromTheManifestAndGetsTheLifecycle() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The phase metadata goes into the manifest before the activity starts, and is then seen
        // when the module is initialised again below.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .applicationInfo.metaData.putString("com.linecorp.trident.sdk.Phase", "StagingPhase");
        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        // on a main channel other than the config's netease_global, the module starts Trident with its own app id
        TridentHost.reset();
        SdkMgr.getInst().setPropStr("CHANNEL", "unisdk");
        SdkMgr.getInst().getAllSdkInstMap().get("linegame").init(code -> assertEquals(0, code));
        assertEquals("DWRGLINE", TridentSDK.getInstance().getAppId());
        assertEquals(Phase.StagingPhase, TridentSDK.getInstance().getPhase());

        // Lifecycle events reach the Trident host in order; requestCode 7 and RESULT_OK, which is
        // -1, appear as "7 -1".
        shadowOf(controller.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
        controller.pause();
        assertEquals("[onActivityResult 7 -1, onActivityPaused]", TridentHost.calls.toString());
    }

    @Test
    public void profileFriendsAndShareGoThroughTheGraphService() throws Exception {
        Robolectric.buildActivity(NeoXClient.class).setup();
        // the game's calls on the main instance reach the module
        SdkBase game = SdkMgr.getInst();
        TridentHost.profile = profile("u1", "Me");
        TridentHost.gameFriends.addAll(Arrays.asList(profile("f1", "Ann"), profile("f2", "Bob")));
        TridentHost.nonGameFriends.add(profile("f3", "Cid"));

        game.queryMyAccount();
        // Before sign-in there is no account callback; only the error code property is set.
        assertEquals(null, callback("queryMyAccountFinished: "));
        assertEquals(-62464, SdkMgr.getInst().getPropInt("NT_LINE_ERROR_CODE", 0));

        signIn();
        game.queryMyAccount();
        // After sign-in the account is logged as JSON with key, name and picture URL, and the same
        // string is stored in NT_LINE_PROFILE_MESSAGE.
        JSONObject me = new JSONObject(callback("queryMyAccountFinished: "));
        assertEquals("u1 Me http://pic/u1", me.getString("accountId") + " " + me.getString("nickname") + " " + me.getString("icon"));
        assertEquals(me.toString(), SdkMgr.getInst().getPropStr("NT_LINE_PROFILE_MESSAGE"));

        // Paging is zero-based: start 1, count 1 returns only the second game friend, f2, whose
        // rank is its 1-based position 2; the total still counts both game friends.
        SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_START_INDEX", 1);
        SdkMgr.getInst().setPropInt("NT_QUERY_FRIENDS_IN_GAME_COUNT", 1);
        game.queryFriendListInGame();
        // remark carries the provider key, and inGame is true for game friends.
        assertEquals("[{\"accountId\":\"f2\",\"nickname\":\"Bob\",\"icon\":\"http:\\/\\/pic\\/f2\",\"remark\":\"line-f2\","
                + "\"inGame\":true,\"rank\":2}]", callback("queryFriendListInGameFinished: "));
        assertEquals(2, SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_IN_GAME_TOTAL", 0));
        // The plain friend list holds the non-game friends, here only f3, with total 1.
        game.queryFriendList();
        assertTrue(callback("queryFriendListFinished: ").contains("\"accountId\":\"f3\",\"nickname\":\"Cid\""));
        assertEquals(1, SdkMgr.getInst().getPropInt("NT_QUERY_FRIENDS_TOTAL", 0));

        ShareInfo share = new ShareInfo();
        share.setToUserList(Arrays.asList("f1", "f3"));
        share.setTemplateId("t1");
        share.setTitle("Hi");
        share.setTextMsg(Collections.singletonMap("name", "Me"));
        // With both link maps set, the expected message uses the iOS map as linkUriParams, and the
        // title goes under titleParams.paramTitle.
        share.setALinkParams(Collections.singletonMap("k", "android"));
        share.setILinkParams(Collections.singletonMap("k", "ios"));
        game.share(share);
        assertEquals("true", callback("shareFinished: "));
        assertEquals("[f1, f3]", TridentHost.sentMessages.get(0).getKey().toString());
        assertEquals("{\"templateId\":\"t1\",\"titleParams\":{\"paramTitle\":\"Hi\"},\"textParams\":{\"name\":\"Me\"},"
                + "\"linkUriParams\":{\"k\":\"ios\"}}", TridentHost.sentMessages.get(0).getValue());

        // A JSON object in extJson replaces the built message wholesale.
        share.setExtJson("{\"templateId\":\"t2\"}");
        game.share(share);
        assertEquals("{\"templateId\":\"t2\"}", TridentHost.sentMessages.get(1).getValue());
        // share channel 308 is the billing assistant's: LINE sends nothing
        share.setShareChannel(308);
        game.share(share);
        assertEquals(2, TridentHost.sentMessages.size());
        share.setShareChannel(0);
        // Three shares follow, each failing with shareFinished false and sending nothing: an array
        // in extJson, no template and no extJson, and an empty recipient list.
        share.setExtJson("[1]");
        game.share(share);
        share.setExtJson(null);
        share.setTemplateId(null);
        game.share(share);
        share.setToUserList(Collections.emptyList());
        game.share(share);
        // Exactly three false results are logged, so the channel 308 share did not report false.
        assertEquals(3, Collections.frequency(ShadowLog.getLogsForTag("UniSDK Base").stream().map(i -> i.msg)
                .collect(java.util.stream.Collectors.toList()), "shareFinished: false"));
        assertEquals(2, TridentHost.sentMessages.size());
    }

    @Test
    public void languageAndInformationAnswerOverExtendFunc() throws Exception {
        Robolectric.buildActivity(NeoXClient.class).setup();
        // ZH_TW maps to zh-Hant; setLanguage answers nothing, while getLanguage returns the mapped
        // value.
        SdkMgr.getInst().setPropStr("LANGUAGE_CODE", "ZH_TW");
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"linegame\",\"methodId\":\"setLanguage\"}");
        assertTrue(replies.isEmpty());
        assertEquals("zh-Hant", call("{\"channel\":\"linegame\",\"methodId\":\"getLanguage\"}").getString("result"));

        signIn();
        JSONObject info = call("{\"channel\":\"linegame\",\"methodId\":\"getInformation\"}");
        // With no phase metadata in the manifest the phase is ReleasePhase, and on the default
        // channel the app id is the package name.
        assertEquals("com.netease.dwrg ReleasePhase zh-Hant true AuthProviderLine", info.getString("appId") + " " + info.getString("phase")
                + " " + info.getString("language") + " " + info.getBoolean("signedIn") + " " + info.getString("providerType"));
        assertEquals("[\"ServiceAuth\",\"ServiceGraph\"]", info.getJSONArray("allowedServices").toString());
        assertEquals(AuthManager.getInstance().getAccessToken(), info.getString("accessToken"));
        assertEquals(TridentSDK.getInstance().getUUID(), info.getString("uuid"));
    }

    @Test
    public void followLineOaSetsTheCookieAndOpensTheWebView() throws Exception {
        Robolectric.buildActivity(NeoXClient.class).setup();
        // Setup alone initialises the module with result 0 and sets the app id to the package
        // name.
        assertTrue(logged("UniSDK Mgr", "SdkLinegameTrident finishInit 0"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), TridentSDK.getInstance().getAppId());
        String follow = "{\"channel\":\"linegame\",\"methodId\":\"followLineOA\",\"apiDomain\":\"http://127.0.0.1:9\"}";

        JSONObject refused = call(follow).getJSONObject("result");
        // Before sign-in the call is answered at once with an error code in result.
        assertEquals(-61957, refused.getInt("code"));

        TridentHost.profile = profile("u1", "Me");
        signIn();
        TridentHost.tokenExpire = 0;
        SdkMgr.getInst().ntExtendFunc(follow);
        // The follow call stores the access token as cookie lgac for the apiDomain, and the web
        // view URL built from that domain is logged.
        assertEquals("lgac=" + AuthManager.getInstance().getAccessToken(), CookieManager.getInstance().getCookie("http://127.0.0.1:9/"));
        assertTrue(logged("SdkLinegameTrident", "\"URLString\":\"http:\\/\\/127.0.0.1:9\\/oa\\/v1.0\\/view\\/location\\/JP"
                + "\\/language\\/ja\\/os\\/Android?id=@497dhbpb\""));
        // Only the earlier refusal has replied; the follow itself completes later.
        assertEquals(1, replies.size());
        // The web view's notify call, sent without a channel, finishes the follow: the reply is
        // under methodId followLineOA with code 0 and the signed-in user key.
        JSONObject done = call("{\"methodId\":\"ngwebview_notify_native\"}");
        assertEquals("followLineOA {\"code\":0,\"UserKey\":\"u1\"}", done.getString("methodId") + " " + done.getJSONObject("result"));
    }
}
