/*
 * Stands in for the game in module tests. A local HTTP server records every request and answers
 * from a per-path reply table, a started client activity hosts the modules, and extend-function
 * replies to the game are collected in order. Tests set replies before triggering a call, read
 * requests and calls afterwards, and call stop to free the port.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The game side of the module tests: a server on 127.0.0.1, the started app, and the replies it gets. */
final class Harness {
    static final class Req {
        /**
         * sign holds the X-Client-Sign header, or null when the request has none; query is kept
         * raw, still percent-encoded.
         */
        String method, path, query, body, sign;
    }

    /**
     * Synchronized because the server handler adds from its own thread while the test thread
     * reads.
     */
    final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keyed by request path only, so the query does not select a reply; paths with no entry get an
     * empty JSON object.
     */
    final Map<String, String> replies = Collections.synchronizedMap(new HashMap<>());
    final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    final NeoXClient activity;
    private final HttpServer server;

    Harness() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = ex.getRequestURI().getRawQuery();
            r.sign = ex.getRequestHeaders().getFirst("X-Client-Sign");
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole body is read before replying so it can be recorded as UTF-8 text.
            in.transferTo(bos);
            r.body = bos.toString(StandardCharsets.UTF_8);
            requests.add(r);
            // Every request is answered with status 200 and the reply's exact byte length,
            // whatever the path.
            byte[] out = replies.getOrDefault(r.path, "{}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The listener is set only after setup, so replies made while the activity starts are not
        // captured in calls.
        activity = Robolectric.buildActivity(NeoXClient.class).setup().get();
        SdkMgr.getInst().setExtendFuncListener(calls::add);
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** Runs the main looper until cond holds. */
    static void await(BooleanSupplier cond) {
        // Ten-second deadline; the looper is idled each round so main-thread posts run while the
        // condition is polled every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the n-th reply to the game. */
    String call(int n) {
        await(() -> calls.size() >= n);
        // n is 1-based: call(1) waits for the first reply and returns calls.get(0).
        return calls.get(n - 1);
    }

    static boolean logged(String tag, String text) {
        // True if any message logged under the tag contains the text, not only the last one.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
