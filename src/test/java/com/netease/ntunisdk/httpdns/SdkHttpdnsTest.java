/*
 * Runs HttpDNS end to end under Robolectric. A local HTTPS server answers the /v2/ lookups and the
 * /hdserver2 server-list refresh, the game activity is launched, and each test sends JSON requests
 * through SdkMgr.ntExtendFunc and reads the JSON replies handed to the extend-function listener.
 * The server, its address, the refreshed list and the lookups record are shared by all tests.
 * startGame must run before every test: it clears the HttpDNS singletons and points the cached
 * server list and its refresh URL at the local server before the activity starts.
 */
package com.netease.ntunisdk.httpdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** HttpDNS through the game's calls: NeoXClient starts UniSDK, which starts SdkHttpdns. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TlsHost.ShadowTlsSniSocketFactory.class, TlsHost.ShadowSSLCertificateSocketFactory.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SdkHttpdnsTest {
    private static HttpsServer server;
    private static String servers;
    private static String refreshed;
    // Static because the server's handler threads fill it across the whole class; startGame clears
    // it. Each entry is the request URI followed by four header values, and a missing header
    // appears as "null" through string concatenation.
    private static final BlockingQueue<String> lookups = new LinkedBlockingQueue<>();
    // Per instance, so every test starts with an empty queue because JUnit builds a new instance
    // for each test.
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(TlsHost.init()));
        servers = "127.0.0.1:" + server.getAddress().getPort();
        // Lists the local server for both regions, so the cache file can later be compared to this
        // exact string.
        refreshed = "{\"mainland\":[\"" + servers + "\"],\"oversea\":[\"" + servers + "\"]}";
        server.createContext("/v2/", ex -> {
            String q = ex.getRequestURI().toString();
            lookups.add(q + " " + ex.getRequestHeaders().getFirst("AUTH-TOKEN") + " " + ex.getRequestHeaders().getFirst("AUTH-PROJECT")
                    + " " + ex.getRequestHeaders().getFirst("X-NTES-PROJECT") + " " + ex.getRequestHeaders().getFirst("X-NTES-SDK"));
            // Any query containing "denied" gets status 1004. Every other query gets one fixed
            // address with a ttl of 600.
            respond(ex, q.contains("denied") ? "{\"status\":1004}" : "{\"domain\":\"x\",\"ips\":[\"192.0.2.7\"],\"ttl\":600}");
        });
        // The list is sent Base64-encoded with no line breaks.
        server.createContext("/hdserver2", ex -> respond(ex, Base64.encodeToString(refreshed.getBytes(), Base64.NO_WRAP)));
        server.start();
    }

    private static void respond(HttpExchange ex, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length is the UTF-8 byte count, not the character count. Closing the body stream
        // through try-with-resources ends the exchange.
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private File configFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "netease_httpdns_config_file.txt");
    }

    @Before
    public void startGame() throws Exception {
        // The HttpDNS singletons last as long as the process: each test starts as a new process.
        ReflectionHelpers.setStaticField(HttpDNSProxy.class, "sHttpDNSProxy", null);
        ReflectionHelpers.setStaticField(HttpDNSProxy.class, "mReceiver", null);
        ReflectionHelpers.setStaticField(AnyCastProxy.class, "sAnyCastProxy", null);
        ReflectionHelpers.setStaticField(Filter.class, "sFilter", null);
        lookups.clear();
        // The server list and its refresh point at the test's server.
        Files.write(configFile().toPath(), ("{\"mainland\":[\"" + servers + "\"]}").getBytes());
        // Set before the activity starts, because startup may already trigger a refresh.
        AnyCastProxy.sUpdateUrl = "https://" + servers + "/hdserver2";
        Robolectric.buildActivity(NeoXClient.class).setup();
        // Registered after setup, so every later reply string lands in replies.
        SdkMgr.getInst().setExtendFuncListener(replies::add);
    }

    private JSONObject call(String json) throws Exception {
        SdkMgr.getInst().ntExtendFunc(json);
        // A null result means there was no reply within 20 seconds.
        String reply = replies.poll(20, TimeUnit.SECONDS);
        return reply == null ? null : new JSONObject(reply);
    }

    @Test
    public void smartRoutingGetIpResolvesByDnsAndHttpdns() throws Exception {
        JSONObject reply = call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"https://localhost/game\","
                + "\"source\":\"game\",\"project\":\"p1\",\"token\":\"t1\",\"appid\":\"a1\"}");
        assertEquals(0, reply.getInt("code"));
        assertEquals("SmartRoutingGetIP", reply.getString("methodId"));
        assertEquals("localhost", reply.getString("domain"));
        assertTrue(reply.getJSONObject("dnsips").getJSONArray("addrs").length() > 0);
        assertEquals("[\"192.0.2.7\"]", reply.getJSONObject("httpdnsips").getJSONArray("ips").toString());
        // the game id (JF_GAMEID of the app's config) names the project
        assertEquals("/v2/?domain=localhost t1 p1 dwrg game", lookups.poll(1, TimeUnit.SECONDS));
        // the server list is refreshed into the cache file
        for (int i = 0; i < 100 && !refreshed.equals(new String(Files.readAllBytes(configFile().toPath()))); i++) {
            Thread.sleep(100);
        }
        assertEquals(refreshed, new String(Files.readAllBytes(configFile().toPath())));

        // with no source, the project and token come from the app's httpdns_config.txt
        assertEquals(0, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"localhost\"}").getInt("code"));
        assertEquals("/v2/?domain=localhost dwrg-httpdns dwrg dwrg app", lookups.poll(1, TimeUnit.SECONDS));

        // a plain host whose name holds "http" is looked up as it stands
        assertEquals(0, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"httpbin.example\",\"httpdnsonly\":\"true\"}").getInt("code"));
        assertTrue(lookups.poll(1, TimeUnit.SECONDS).startsWith("/v2/?domain=httpbin.example "));
    }

    @Test
    public void cachedResultIsAnsweredUntilTheNetworkChanges() throws Exception {
        // Shared by both calls so that the cache query names the same domain, project and token as
        // the lookup that filled the cache.
        String params = "\"domain\":\"127.0.0.1\",\"source\":\"game\",\"project\":\"p2\",\"token\":\"t2\"}";
        assertEquals(0, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\"," + params).getInt("code"));
        String query = "{\"channel\":\"httpdns\",\"methodId\":\"queryCachedDNSResultForDomain\"," + params;
        JSONObject cached = call(query);
        assertTrue(cached.getBoolean("is_cache_valid"));
        assertEquals("p2", cached.getString("project"));
        // For an IP literal, the DNS answer is the literal itself.
        assertEquals("[\"127.0.0.1\"]", cached.getJSONObject("dnsips").getJSONArray("addrs").toString());
        // The ttl of 600 comes from the server's fixed answer.
        assertEquals(600, cached.getJSONObject("httpdnsips").getInt("ttl"));

        // The broadcast reaches a receiver on the main thread. Idling the main looper delivers it
        // before the next query, and after that the cached entry is no longer valid.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(call(query).getBoolean("is_cache_valid"));
    }

    @Test
    public void badCallsAnswerTheirCodeOnce() throws Exception {
        // a source needs a project and a token; a lookup needs a domain
        assertEquals(5, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"localhost\",\"source\":\"game\",\"token\":\"t\"}").getInt("code"));
        assertEquals(5, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"source\":\"game\",\"project\":\"p\",\"token\":\"t\"}").getInt("code"));
        // the server's refusal status is carried in the code: 1 * 10000 + status
        assertEquals(11004, call("{\"channel\":\"httpdns\",\"methodId\":\"SmartRoutingGetIP\",\"domain\":\"denied.example\",\"httpdnsonly\":\"true\","
                + "\"source\":\"game\",\"project\":\"p3\",\"token\":\"t3\"}").getInt("code"));
        // a cached-result query with only some of project, token and source gets no answer
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"httpdns\",\"methodId\":\"queryCachedDNSResultForDomain\",\"domain\":\"localhost\",\"project\":\"p\"}");
        // Polls directly instead of using call, so that "no reply within 2 seconds" can be
        // asserted as null.
        assertNull(replies.poll(2, TimeUnit.SECONDS));
    }
}
