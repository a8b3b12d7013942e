/*
 * Runs the crash plugin against a loopback HttpServer that queues each posted body as text. Before
 * NeoXClient starts, the test seeds a last-crash marker and a previous run's log in the app's
 * files directory. It then expects that log to be uploaded as prelog.txt.other and the native
 * pre-post hook to report a crash. A script error posted after setting a branch, a bound condition
 * and a null game version is expected to carry all three in its upload.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CrashHunterTest extends NeoXTestBase {
    private HttpServer server;
    /**
     * The handler runs on the server's own thread while the test thread takes bodies with a timed
     * poll, so this queue carries them across threads in arrival order.
     */
    private final LinkedBlockingQueue<String> uploads = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // nxcrashhunter_url points the kit at this port
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47321), 0);
        server.createContext("/crashhunter/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            uploads.add(body.toString("UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stopping with no delay frees the fixed port so the next test's create can bind it again.
        server.stop(0);
    }

    @Test
    public void setsUpTheKitAndUploadsThePreviousLogAfterACrash() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        File crashDir = new File(files, "crashhunter");
        crashDir.mkdirs();
        // The marker file's presence before NeoXClient starts is what the test expects to turn
        // lastCrashed true in NativeOnPrePost.
        Files.writeString(new File(crashDir, "crashhunter.lastcrash").toPath(), "main");
        new File(files, "neox").mkdirs();
        Files.writeString(new File(files, "neox/log.txt").toPath(), "last run log");

        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        PluginCrashHunter hunter = (PluginCrashHunter) client.getPlugin("crashhunter");
        assertEquals("dwrg", hunter.getParam("project"));
        assertEquals("unknown", hunter.getParam("appkey"));
        assertEquals("1.0", hunter.getPackageVersion());

        String upload = uploads.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.contains("filename=\"prelog.txt.other\"") && upload.contains("last run log"));
        assertTrue(EngineNatives.calls.contains("NativeOnPrePost(true)"));

        hunter.setBranch("main");
        hunter.safelyBindCondition("scene", "battle");
        // A null game version is expected to show up as res_version "unknown" in the next upload.
        hunter.setGameVersion(null);
        hunter.postScriptError("ui", "trace");
        upload = uploads.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.contains("filename=\"ui.script\"") && upload.contains("SCRIPT_ERROR"));
        assertTrue(upload, upload.contains("\"branch\":\"main\"") && upload.contains("\"res_version\":\"unknown\"")
                && upload.contains("{\"scene\":\"battle\"}"));
    }
}
