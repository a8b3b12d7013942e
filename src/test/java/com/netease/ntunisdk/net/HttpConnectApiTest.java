/*
 * Starts one JDK HttpServer on a free loopback port for the whole class. One route echoes the
 * request and one always answers 404. Requests go through HttpConnectApi, built from a Request
 * subclass that adds an app id header and writes marker bytes around the body. The tests check
 * that the status, body and headers end up in the Response, that parseRawData runs after a
 * success, and that local failures become HttpErrorCode values.
 */
package com.netease.ntunisdk.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/** HttpConnectApi, the transport of the LINE OpenChat calls, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectApiTest {
    private static HttpServer server;
    /**
     * Scheme, host and the bound port, set once in startServer and shared by every request.
     */
    private static String base;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // answers with what it got: method, the app id header and the body
        server.createContext("/api/v1/openchats", ex -> {
            // A POST gives, for example, "POST app1 <{...}>": the angle brackets are the markers
            // written around the body.
            byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-AppId") + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-Trace", "7");
            // The exact body length makes the server send a Content-Length instead of chunks.
            ex.sendResponseHeaders(201, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/api/v1/missing", ex -> {
            byte[] body = "{\"error\":\"no room\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * A null body makes getBodyJSON return null, which is how the GET requests send no payload.
     */
    private static Request request(String method, String url, String body) {
        return new Request(method, url) {
            @Override
            public HashMap<String, String> getHeaders() {
                // headers is the field inherited from Request, and the same key is put again on
                // each call, so repeated calls never add a second copy.
                headers.put("X-AppId", "app1");
                return headers;
            }

            @Override
            public byte[] getBodyJSON() {
                return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public void writeDataHeader(DataOutputStream output) {
                try {
                    // The echoed body shows "<" before it and ">" after it, so HttpConnectApi
                    // writes the data header, then the body, then the tail.
                    output.writeBytes("<");
                } catch (IOException e) {
                    // The override can't throw the checked IOException, so it is wrapped.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void writeDataTail(DataOutputStream output) {
                try {
                    output.writeBytes(">");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /** Marks its raw data when parsed, as OpenChatResponse adds the status to it. */
    static class ParsedResponse extends Response {
        @Override
        public void parseRawData() {
            // Appending "|" and the code, as in "...|201", proves that parsing ran after both the
            // raw data and the code were set.
            setRawData(getRawData() + "|" + getCode());
        }
    }

    @Test
    public void sendsTheRequestAndFillsTheResponse() {
        Response response = new HttpConnectApi(request("POST", base + "/api/v1/openchats", "{\"name\":\"room\"}"))
                .connect(new ParsedResponse());
        assertEquals(201, response.getCode());
        assertEquals("POST app1 <{\"name\":\"room\"}>|201", response.getRawData());
        // The JDK server's Headers class stores names with only the first letter upper case, so
        // X-Trace goes out as X-trace.
        assertEquals("7", response.getHeads().get("X-trace"));
    }

    @Test
    public void failuresGiveTheStatusWithItsBodyOrALocalErrorCode() throws IOException {
        Response missing = new HttpConnectApi(request("GET", base + "/api/v1/missing", null)).connect(new Response());
        assertEquals(404, missing.getCode());
        // On a 404 the code is the HTTP status and the raw data is the error body, taken unparsed.
        assertEquals("{\"error\":\"no room\"}", missing.getRawData());

        int closedPort;
        // Binding to port 0 and closing the socket at once gives a port with nothing listening, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Response refused = new HttpConnectApi(request("GET", "http://127.0.0.1:" + closedPort + "/", null)).connect(new Response());
        assertEquals(HttpErrorCode.IO_EXCEPTION, refused.getCode());
        // HttpURLConnection's setRequestMethod rejects an unknown method such as BREW with a
        // ProtocolException, and the test expects PROTOCOL_EXCEPTION.
        assertEquals(HttpErrorCode.PROTOCOL_EXCEPTION,
                new HttpConnectApi(request("BREW", base + "/api/v1/openchats", null)).connect(new Response()).getCode());
    }
}
