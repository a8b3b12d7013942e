/*
 * Runs Dctool against a local HTTP server named as a custom host in its settings JSON. It checks
 * the document Dctool posts and the upload id it logs. A second call passes a port that is not a
 * number and expects a failure log and no request.
 */
package com.netease.dwrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.neox.NeoXTestBase;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DctoolTest extends NeoXTestBase {

    @Test
    public void sendsTheDocumentToTheCustomHostAndLogsTheUploadId() throws Exception {
        LinkedBlockingQueue<String> documents = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler queues each posted body and replies with a fixed upload id, which Dctool is
        // expected to log under the DcTool tag.
        server.createContext("/dc", exchange -> {
            documents.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] id = "upload-77".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, id.length);
            exchange.getResponseBody().write(id);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort() + "/dc";
        try {
            Dctool dctool = new Dctool(RuntimeEnvironment.getApplication());
            // The input keys differ from the document's: ProductName becomes Product, OpenLog
            // becomes LogOpen, the port string "8000" becomes the number 8000, and the numeric
            // flags come out as booleans, 1 as true and 2 as false.
            dctool.startDctool("{\"ProductName\":\"dwrg\",\"ServerPort\":\"8000\",\"ChannelSDKInitial\":1,"
                    + "\"ChannelSDKPayment\":2,\"OpenLog\":true,\"gas_result\":\"ok\",\"zone\":{\"id\":3},"
                    + "\"customize_host1\":\"" + host + "\"}");
            JSONObject doc = new JSONObject(documents.poll(10, TimeUnit.SECONDS));
            assertEquals("dwrg", doc.getString("Product"));
            assertEquals(8000, doc.getInt("ServerPort"));
            assertEquals(true, doc.getBoolean("ChannelSDKInitial"));
            assertEquals(false, doc.getBoolean("ChannelSDKPayment"));
            assertEquals(true, doc.getBoolean("LogOpen"));
            assertEquals("ok", doc.getString("gas_result"));
            // The zone object is sent as JSON text, not as a nested object.
            assertEquals("{\"id\":3}", doc.getString("zone"));
            assertEquals(1, doc.getInt("Region"));
            // The log entry appears only after the reply arrives on another thread, so it is
            // polled for up to about five seconds.
            for (int i = 0; i < 500 && ShadowLog.getLogsForTag("DcTool").isEmpty(); ++i) {
                Thread.sleep(10);
            }
            assertEquals("upload-77", ShadowLog.getLogsForTag("DcTool").get(0).msg);

            dctool.startDctool("{\"customize_host1\":\"" + host + "\",\"ServerPort\":\"port\"}");
            assertTrue(ShadowLog.getLogsForTag("DcTool").get(1).msg.startsWith("DCTOOL call neox fail"));
            // The short poll shows that no document was sent for the bad port.
            assertNull(documents.poll(300, TimeUnit.MILLISECONDS));
        } finally {
            server.stop(0);
        }
    }
}
