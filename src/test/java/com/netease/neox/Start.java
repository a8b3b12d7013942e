package com.netease.neox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.netease.ntunisdk.base.SdkApplication;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkApplication;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * The README's start command: runs the app in Robolectric (the Application and the manifest's providers, then
 * NeoXClient through create, start and resume), prints what started, sends each line of the file named by -Dcalls to
 * ntExtendFunc as the game would and prints each reply and what was logged, then saves a PNG of the screen as
 * target/screen.png. HttpDNS's servers are this machine's (-Dhttpdns, by default 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void run() throws Exception {
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        for (SdkApplication hook : UniSdkApplication.hooks) {
            System.out.println("application hook: " + hook.getClass().getName());
        }
        // Android creates the manifest's providers as the app's process starts; Robolectric only on their first lookup.
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The client is closed straight away; only the provider's creation matters here.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            System.out.println("provider: " + provider.authority + " (" + provider.name + ")");
        }
        // HttpDNS asks the servers in its cached list (by default the code's own addresses): here, this machine.
        String httpdns = System.getProperty("httpdns", "127.0.0.1");
        // Must be written before the activity is built, so HttpDNS reads this address for both
        // regions instead of its defaults.
        Files.write(new File(app.getExternalCacheDir(), "netease_httpdns_config_file.txt").toPath(),
                ("{\"mainland\":[\"" + httpdns + "\"],\"oversea\":[\"" + httpdns + "\"]}").getBytes());
        // The update URL points at the same machine, so no request leaves it.
        AnyCastProxy.sUpdateUrl = "https://" + httpdns + "/hdserver2";
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        for (IPlugin plugin : client.getPlugins()) {
            System.out.println("plugin: " + plugin.getName() + " (" + plugin.getClass().getName() + ")");
        }
        for (String channel : SdkMgr.getInst().getAllSdkInstMap().keySet()) {
            System.out.println("module: " + channel + " (" + SdkMgr.getInst().getAllSdkInstMap().get(channel).getClass().getName() + ")");
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // && binds tighter than ||: MAGT tags print at every level, UniSDK and NeoXClient tags
            // only at INFO and above.
            if (item.type >= Log.INFO && (item.tag.startsWith("UniSDK") || item.tag.equals("NeoXClient")) || item.tag.startsWith("MAGT")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
        // Set after startup, so replies sent while the app started are not printed.
        SdkMgr.getInst().setExtendFuncListener(json -> System.out.println("  reply: " + json));
        String calls = System.getProperty("calls");
        if (calls != null) {
            for (String line : Files.readAllLines(Paths.get(calls))) {
                if (line.trim().isEmpty()) continue;
                System.out.println("call: " + line);
                // Remembers the log size, so only lines logged by this call are printed below.
                int seen = ShadowLog.getLogs().size();
                SdkMgr.getInst().ntExtendFunc(line);
                // About one second (20 × 50 ms) of draining the main looper, so replies posted
                // from other threads arrive before the next call.
                for (int i = 0; i < 20; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
                List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
                for (ShadowLog.LogItem item : logs.subList(seen, logs.size())) {
                    if (item.type >= Log.INFO) System.out.println("  log " + item.tag + ": " + item.msg);
                }
            }
        }
        View screen = client.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode is what makes
        // draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
