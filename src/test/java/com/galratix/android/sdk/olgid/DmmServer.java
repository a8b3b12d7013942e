package com.galratix.android.sdk.olgid;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.galratix.android.util.Util;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * The auth and API servers' stand-in on 127.0.0.1, reached through the library's Util.SERVER_URL_PROPERTY, and the
 * reset of the library's singletons between tests (the Application builds them anew for the next test).
 */
public class DmmServer {
    public static final class Req {
        public final String method, uri, authorization, body;

        Req(String method, String uri, String authorization, String body) {
            this.method = method;
            this.uri = uri;
            this.authorization = authorization;
            this.body = body;
        }

        /** A form field of the body, or a query parameter of the URI. */
        public String param(String name) {
            // The body is parsed as a query string by appending it to a dummy URL, so form fields
            // are found first; only when the body lacks the name is the request URI's own query
            // checked.
            String value = Uri.parse("http://h/?" + body).getQueryParameter(name);
            return value != null ? value : Uri.parse(uri).getQueryParameter(name);
        }
    }

    /**
     * The server's handler thread adds to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    /** Answers a request with {status, body}. */
    public volatile Function<Req, String[]> answer = r -> new String[] {"404", ""};
    private final HttpServer server;

    public DmmServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().toString(),
                    ex.getRequestHeaders().getFirst("Authorization"), new String(ex.getRequestBody().readAllBytes(), UTF_8));
            requests.add(req);
            String[] reply = answer.apply(req);
            byte[] body = reply[1].getBytes(UTF_8);
            // A length of -1 tells HttpServer there is no response body, so an empty reply sends
            // headers only; a status string that is not a number throws here.
            ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty(Util.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(Util.SERVER_URL_PROPERTY);
    }

    /** A connect API answer: header with the result code, and the body. */
    public static String[] connect(int status, String resultCode, String body) {
        // The body is spliced in as raw JSON text, so callers pass an already encoded value such
        // as "{}"; response_id is always "r1".
        return new String[] {String.valueOf(status),
                "{\"header\":{\"result_code\":\"" + resultCode + "\",\"response_id\":\"r1\"},\"body\":" + body + "}"};
    }

    /** Runs the main looper until done (Volley and AsyncTask answer through it). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, roughly ten seconds before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    public static void resetSingletons() throws Exception {
        com.android.volley.RequestQueue queue =
                com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue.getInstance();
        // The queue is stopped before its reference is dropped, so its worker threads do not
        // outlive the cleared instance.
        if (queue != null) queue.stop();
        clear("com.galratix.android.sdk.olgid.net.volley.oauth.DmmOlgIdOAuthRequestQueue", "sInstance");
        clear("com.galratix.android.sdk.olgid.DmmOlgId", "sInstance");
        clear("com.galratix.android.sdk.olgid.auth.DmmOlgIdReleaseAuthAgent", "sInstance");
        clear("com.galratix.android.sdk.olgid.auth.sandbox.DmmOlgIdSandboxAuthAgent", "sInstance");
        clear("com.galratix.doa.DOAAgent", "INSTANCE");
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        // The receiver is null because the fields are static.
        f.set(null, null);
    }
}
