/*
 * Drives the OpenChat extend functions of the linegame module against a local server. It checks
 * the method, path, headers and body each call sends, the result codes for unknown methods and
 * auth failures, the single sign-in-and-retry on an auth error, and the terms web screens. Each
 * test starts the client on a chosen channel and signs in. Calls go through ntExtendFunc and are
 * answered asynchronously on the listener, so the helper idles the main looper until the reply
 * appears.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.linecorp.trident.android.OpenChatTermsActivity;
import com.linecorp.trident.android.TridentHost;
import com.linecorp.trident.android.binding.AuthManager;
import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.openchat.ApiResult;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {
    /**
     * Filled on the main thread by the extend-function listener, so it is not synchronized.
     */
    private final List<String> replies = new ArrayList<>();
    /**
     * One line per request: method, URI with query, app id header, user token header, content type
     * and body, joined by spaces; absent headers print as null.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Statuses the server answers with, in turn; 200 once they are used up. */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    private String domain;
    private NeoXClient client;

    @Before
    public void serve() throws Exception {
        // The Trident test double's static state is cleared so sign-ins and tokens from other
        // tests do not leak in.
        TridentHost.reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-Linegame-AppId")
                    + " " + exchange.getRequestHeaders().getFirst("X-Linegame-UserToken") + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
            // Queued statuses are used up one per request; any status other than 200 is answered
            // with the auth-expired error body, 200 with ok 1.
            int status = statuses.isEmpty() ? 200 : statuses.remove(0);
            byte[] reply = (status == 200 ? "{\"ok\":1}" : "{\"code\":\"PLUG_API_AUTH_EXPIRED\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            // Closing the exchange closes both streams and ends the response.
            exchange.close();
        });
        server.start();
        // Every call passes this as apiDomain, so all expected paths are relative to this server.
        domain = "http://127.0.0.1:" + server.getAddress().getPort();
        SdkMgr.getInst().setExtendFuncListener(replies::add);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Starts the game; on a main channel other than the config's netease_global, the module is set up again for it. */
    private void start(String channel) {
        client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        // The module is re-initialised only when the channel differs, and init must report code 0.
        if (!channel.equals(SdkMgr.getInst().getChannel())) {
            SdkMgr.getInst().setPropStr("CHANNEL", channel);
            SdkMgr.getInst().getAllSdkInstMap().get("linegame").init(code -> assertEquals(0, code));
        }
        // Each test signs in here, so calls carry a user token.
        SdkLinegameTridentTest.signIn();
    }

    /** Sends an OpenChat call to the module and waits for its reply. */
    private JSONObject call(String methodId, String fields) throws Exception {
        int before = replies.size();
        // fields must start with a comma, since they are appended after apiDomain inside the
        // object; an empty string adds nothing.
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"linegame\",\"methodId\":\"" + methodId + "\",\"apiDomain\":\"" + domain + "\"" + fields + "}");
        // Waits up to 250 rounds of 20 ms, about 5 s, for the reply; the assert then needs exactly
        // one new reply, so a duplicate reply also fails.
        for (int i = 0; i < 250 && replies.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(before + 1, replies.size());
        return new JSONObject(replies.get(before));
    }

    @Test
    public void openChatCallsReachTheServerWithTheirHeadersAndBodies() throws Exception {
        start("unisdk");
        File image = new File(client.getFilesDir(), "room.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        String room = ",\"openchatId\":\"r1\"";
        // Each row holds a method id, extra JSON fields, and the expected request as method, URI,
        // then content type followed by body. createRoom passes bodyJSON as an escaped string
        // while joinRoom passes an object, and both must reach the server as the same JSON body.
        String[][] calls = {
                {"createRoom", ",\"bodyJSON\":\"{\\\"name\\\":\\\"club\\\"}\"", "POST /api/linegame/v1/openchats application/json {\"name\":\"club\"}"},
                {"getRoomInfo", room, "GET /api/linegame/v1/openchats/r1 null "},
                {"joinRoom", room + ",\"bodyJSON\":{\"displayName\":\"me\"}", "POST /api/linegame/v1/openchats/r1/join application/json {\"displayName\":\"me\"}"},
                {"checkRoomHasJoined", room, "GET /api/linegame/v1/openchats/r1/members/me/status null "},
                {"updateRoomProfileName", room + ",\"bodyJSON\":{\"displayName\":\"you\"}", "PUT /api/linegame/v1/openchats/r1/members/me/profile/displayName application/json {\"displayName\":\"you\"}"},
                {"sendMessage", room + ",\"chatId\":\"c1\",\"bodyJSON\":{\"text\":\"hi\"}", "POST /api/linegame/v1/openchats/r1/chats/c1/message/send application/json {\"text\":\"hi\"}"},
                {"updateRoomImage", room + ",\"filepath\":\"" + image + "\"", "PUT /api/linegame/v1/openchats/r1/profile/image multipart/form-data; boundary=--"},
                {"updateRoomProfileImage", room + ",\"filepath\":\"" + image + "\"", "PUT /api/linegame/v1/openchats/r1/members/me/profile/image multipart/form-data; boundary=--"},
                {"getJoinedRoomList", ",\"limit\":5", "GET /api/linegame/v1/openchats/members/me/chats?limit=5 application/json "},
                {"getAllRoomList", ",\"sort\":\"new\",\"limit\":10", "GET /api/linegame/v1/openchats?sort=new&filterByUserRegion=false&limit=10 application/json "},
                {"checkStatusOfTermsOfUser", "", "GET /open-chat-gateway/v1.0/agreement null "},
                {"checkOpenChatRoomHasCreated", room, "GET /api/linegame/v1/openchats/r1 null "},
        };
        // Read after start signed in; every request below must carry this same token.
        String token = AuthManager.getInstance().getAccessToken();
        for (String[] c : calls) {
            JSONObject reply = call(c[0], c[1]);
            // Success is code 0 with the server body echoed as a string in responseBody, parsed
            // here to check ok 1.
            assertEquals(c[0] + " 0 1", reply.getString("methodId") + " " + reply.get("code") + " " + new JSONObject(reply.getString("responseBody")).getInt("ok"));
            String request = requests.get(requests.size() - 1);
            // split with limit 3 keeps content type and body together in the third part, so spaces
            // inside it survive. The recorded line has app id and token between URI and content
            // type, which the check inserts. Multipart rows match by prefix only, because the
            // boundary after the dashes varies.
            String[] expected = c[2].split(" ", 3);
            assertTrue(request, request.startsWith(expected[0] + " " + expected[1] + " dwrgline " + token + " " + expected[2]));
        }
        // Index 6 is updateRoomImage, the seventh row; its multipart body must name the file part
        // and keep the file name.
        assertTrue(requests.get(6).contains("Content-Disposition: form-data; name=\"file\"; filename=\"room.png\""));

        JSONObject unknown = call("getOpenChatRooms", "");
        // Unknown method ids get string code 9 and an error naming the method, and no request is
        // sent, so the count stays at the 12 rows.
        assertEquals("9", unknown.get("code"));
        assertTrue(unknown.getString("error_msg").contains("not support:getOpenChatRooms"));
        assertEquals(calls.length, requests.size());

        statuses.add(401);
        // A 401 on the unisdk channel ends in string code 5; success codes are compared as the
        // integer 0, failure codes as strings.
        assertEquals("5", call("getRoomInfo", room).get("code"));
    }

    @Test
    public void anAuthFailureSignsInAgainAndRetriesOnce() throws Exception {
        start("netease_global");
        String first = AuthManager.getInstance().getAccessToken();
        statuses.add(401);
        // One queued 401, then the default 200: the module signs in again, retries and succeeds
        // with integer code 0 after exactly two requests.
        assertEquals(0, call("getRoomInfo", ",\"openchatId\":\"r1\"").get("code"));
        assertEquals(2, requests.size());
        String renewed = AuthManager.getInstance().getAccessToken();
        assertFalse(first.equals(renewed));
        // the retry carries the token of the new sign-in
        assertTrue(requests.get(0).contains(" dwrgline " + first + " "));
        assertTrue(requests.get(1), requests.get(1).contains(" dwrgline " + renewed + " "));

        statuses.add(401);
        // 401 then 403: the retry fails too, giving string code 6 with the server's error body as
        // error_msg. There is no third attempt, so two more requests make four.
        statuses.add(403);
        JSONObject twice = call("getRoomInfo", ",\"openchatId\":\"r1\"");
        assertEquals("6 PLUG_API_AUTH_EXPIRED", twice.get("code") + " " + new JSONObject(twice.getString("error_msg")).getString("code"));
        assertEquals(4, requests.size());
    }

    @Test
    public void termsScreenOpensWithTheTokenAndItsResultReachesTheGame() throws Exception {
        start("unisdk");
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"linegame\",\"methodId\":\"openChatTos\",\"apiDomain\":\"" + domain + "\",\"appId\":\"oc\"}");
        // openChatTos does not reply at once; it starts the terms activity for a result, and the
        // test checks the request code used.
        ShadowActivity.IntentForResult started = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(113, started.requestCode);
        // The terms activity is built from the started intent so it sees the extras the module put
        // there.
        UniLineOpenChatTosActivity tos = Robolectric.buildActivity(UniLineOpenChatTosActivity.class, started.intent).setup().get();
        // The frame is looked up by resource name at run time, so renaming that id breaks the
        // lookup.
        FrameLayout frame = tos.findViewById(tos.getResources().getIdentifier("uni_line_open_chat_tos_frame", "id", tos.getPackageName()));
        WebView web = (WebView) frame.getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        String url = domain + "/open-chat-gateway/v1.0/terms";
        assertEquals(url, shadowWeb.getLastLoadedUrl());
        // The terms page is loaded with three extra headers: the app id from the call, the
        // signed-in token and token type RELEASE.
        assertEquals("oc " + AuthManager.getInstance().getAccessToken() + " RELEASE", shadowWeb.getLastAdditionalHttpHeaders().get("X-Linegame-AppId")
                + " " + shadowWeb.getLastAdditionalHttpHeaders().get("X-Linegame-UserToken") + " " + shadowWeb.getLastAdditionalHttpHeaders().get("X-Linegame-TokenType"));

        // Loading the terms URL itself must not finish the screen; only the success path under it
        // does.
        shadowWeb.getWebViewClient().onPageStarted(web, url, null);
        assertFalse(tos.isFinishing());
        shadowWeb.getWebViewClient().onPageStarted(web, url + "/terms/success", null);
        assertTrue(tos.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tos).getResultCode());
        // The result is handed back to the client by hand so the module's result handling runs and
        // replies to the game.
        shadowOf(client).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(tos).getResultIntent());
        JSONObject reply = new JSONObject(replies.get(replies.size() - 1));
        // The game gets methodId openChatTos with result true and msg success.
        assertEquals("openChatTos true success", reply.getString("methodId") + " " + reply.getBoolean("result") + " " + reply.getString("msg"));
    }

    @Test
    public void tridentTermsScreenReportsAgreement() {
        // The screen reads the terms and success URLs, the app id and the user token from extras;
        // the shadow WebView loads nothing, so port 9 is never contacted.
        Intent intent = new Intent().putExtra("termsUrl", "http://127.0.0.1:9/terms").putExtra("termsSuccessUrl", "http://127.0.0.1:9/ok")
                .putExtra("appId", "oc").putExtra("userToken", "tok");
        OpenChatTermsActivity terms = Robolectric.buildActivity(OpenChatTermsActivity.class, intent).setup().get();
        ShadowWebView shadowWeb = shadowOf((WebView) ((FrameLayout) terms.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("http://127.0.0.1:9/terms", shadowWeb.getLastLoadedUrl());
        assertEquals("tok", shadowWeb.getLastAdditionalHttpHeaders().get("X-Linegame-UserToken"));
        // A null view is passed, so the success check may use only the URL.
        shadowWeb.getWebViewClient().onPageStarted(null, "http://127.0.0.1:9/ok", null);
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        // Agreement comes back as the boolean extra termAgreement.
        assertTrue(shadowOf(terms).getResultIntent().getBooleanExtra("termAgreement", false));
    }

    @Test
    public void statusCodesMapToResultCodesAtTheRangeEdges() {
        // The test expects these edges. 299 is still success and 399 still redirect. 499 maps to
        // code 2 and is not a redirect. 199 is continue but 200 is not. A negative status such as
        // -105 maps to code 1.
        assertTrue(new ApiResult(299, "").isSuccess);
        assertTrue(new ApiResult(399, "").isRedirect);
        assertEquals(2, new ApiResult(499, "").code);
        assertFalse(new ApiResult(499, "").isRedirect);
        assertTrue(new ApiResult(199, "").isContinue);
        assertFalse(new ApiResult(200, "").isContinue);
        assertEquals(1, new ApiResult(-105, "").code);
    }
}
