/*
 * Exercises three crash-handler parts directly: the ANR watcher turning a trace directory into an
 * upload file, NetCenter posting form parameters and extra bytes to a local JDK HTTP server, and
 * the CPU collector reporting load between two samples. Each test drives the real classes and
 * checks only their outputs: files written, the echoed request, or a positive CPU reading.
 */
package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.androidcrashhandler.entity.anr.AnrCore;
import com.netease.androidcrashhandler.entity.anr.AnrProxy;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.net.NetCenter;
import com.netease.androidcrashhandler.net.NetRequest;
import com.netease.androidcrashhandler.net.NetResponse;
import com.netease.androidcrashhandler.util.CpuCollector;
import com.netease.neox.NeoXTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashHandlerPartsTest extends NeoXTestBase {

    @Test
    public void anrTraceOfThisAppIsWrittenForUploadOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NTCrashHunterKit.sharedKit().init(app);
        File anrDir = new File(app.getCacheDir(), "anr");
        anrDir.mkdirs();
        // The trace holds two process sections; only the pid 10 section with its main thread stack
        // is expected in the upload file, and the pid 9 section for another command line must be
        // dropped.
        Files.writeString(new File(anrDir, "anr_1").toPath(), "----- pid 9 -----\nCmd line: com.other\n\"main\" at a.B\n"
                + "----- pid 10 -----\nCmd line: com.netease.dwrg\n\"main\" prio=5\n  at x.Y.z(Y.java:1)\n----- end 10 -----\n");
        // Points AnrCore's private directory field at the temp directory so the scan reads this
        // fabricated trace.
        ReflectionHelpers.setField(AnrCore.getInstance(), "mAnrFileDirPath", anrDir.getAbsolutePath());

        AnrProxy.getInstance().init(app);
        AnrProxy.getInstance().start();
        File out = new File(InitProxy.getInstance().sUploadFilePath, "crashhunter.anr");
        String anr = Files.readString(out.toPath());
        assertTrue(anr, anr.contains("Cmd line: com.netease.dwrg") && anr.contains("at x.Y.z") && !anr.contains("com.other"));

        out.delete();
        // A second start after the output was deleted must not write it again, so each trace is
        // written for upload once.
        AnrProxy.getInstance().start();
        assertFalse(out.exists());
        File compass = new File(app.getExternalFilesDir(null), "crashhunter_/crashHunter_compass.txt");
        // The compass file appears asynchronously: poll up to 500 times at 10 ms, 5 s in all, then
        // wait 50 ms more so its content is complete before it is read.
        for (int i = 0; i < 500 && !compass.exists(); ++i) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        assertTrue(Files.readString(compass.toPath()).startsWith("{\"com.netease.dwrg\":"));
        assertFalse(new File(app.getExternalFilesDir(null), "crashHunter_").exists());
    }

    @Test
    public void netCenterPostsParamsAndExtraBytes() throws Exception {
        // Port 0 takes any free port; the handler echoes the method, query, X-Game header and
        // body, and answers 500 on /fail.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // LinkedHashMap keeps insertion order, so the body comes out exactly as a=1&b=x.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("a", 1);
            params.put("b", "x");
            HashMap<String, Object> headers = new HashMap<>();
            headers.put("X-Game", "dwrg");

            // GET is left out: it resets the method after connecting, which the JDK's connection refuses
            NetResponse post = NetCenter.excute(new NetRequest(base + "/p", "POST", params, headers) {
                @Override
                public void onInterruptHandle(String key, OutputStream out) throws IOException {
                    out.write("|file".getBytes(StandardCharsets.UTF_8));
                }
            });
            assertEquals(200, post.getmCode());
            // A null query shows the parameters went in the body, and |file follows them, so
            // onInterruptHandle writes after the parameters on the same stream.
            assertEquals("POST null dwrg a=1&b=x|file", post.getmContent());

            // A 500 reply and an ftp URL both give null instead of a response.
            assertNull(NetCenter.excute(new NetRequest(base + "/fail", "POST", params, null)));
            assertNull(NetCenter.excute(new NetRequest("ftp://127.0.0.1/", "GET", null, null)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cpuCollectorMeasuresThisProcess() {
        CpuCollector cpu = CpuCollector.getInstance();
        cpu.init();
        // The first update is the baseline; the 300 ms busy loop adds CPU time for the second
        // update to measure, and putting sink in the message keeps the loop's result in use.
        cpu.update();
        long end = System.nanoTime() + 300_000_000L;
        double sink = 0;
        while (System.nanoTime() < end) {
            sink += Math.sqrt(sink + 1);
        }
        // Idling the main looper runs any tasks posted there before the second sample is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue("cpu " + sink, cpu.update() > 0);
    }
}
