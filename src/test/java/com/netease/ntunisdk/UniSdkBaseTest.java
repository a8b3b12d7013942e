/*
 * Exercises methodIds that the base answers itself through ntExtendFunc, along with the
 * ExtendResponse, ChannelMigrateUtil, CountryUtils and AQFileCopyUtil helpers. These calls report
 * through side effects, so each check reads a harness log, a property, a captured request or a
 * reply after the call. Files0 is a minimal content provider that serves one temp file, so the
 * copy helper can read a content URI.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.function.CountryUtils;
import com.netease.ntunisdk.base.function.ExtendResponse;
import com.netease.ntunisdk.base.utils.ChannelMigrateUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The base's own methodIds (ExtendFunc) and the helpers beside them. */
@RunWith(RobolectricTestRunner.class)
public class UniSdkBaseTest {
    private final SdkBase base = SdkMgr.getInst();

    @Test
    public void baseMethodIdsFromTheGameAreHandledByExtendFunc() throws Exception {
        Harness h = new Harness();
        // The whole request JSON is logged exactly as given.
        base.ntExtendFunc("{\"methodId\":\"saveClientLog\",\"step\":\"s1\"}");
        assertTrue(Harness.logged("UniSDK Base", "clientLog: {\"methodId\":\"saveClientLog\",\"step\":\"s1\"}"));

        base.setPropStr("SDK_DETECT_URL", h.url() + "/detect");
        // detect_model is itself a JSON string; its scene becomes collect_condition in the report
        // and is not copied as a field of its own.
        base.ntExtendFunc("{\"methodId\":\"lazyDiagnose\",\"detect_model\":\"{\\\"scene\\\":\\\"login\\\"}\"}");
        // The report is posted off the calling thread, so the test waits until the harness holds
        // one request.
        Harness.await(() -> h.requests.size() == 1);
        JSONObject report = new JSONObject(h.requests.get(0).body);
        assertEquals("POST login dwrg unisdk netease_global", h.requests.get(0).method + " " + report.getString("collect_condition")
                + " " + report.getString("product") + " " + report.getString("data_source") + " " + report.getString("channel_name"));
        assertFalse(report.has("scene"));
        h.stop();

        // LOGIN_STAT 1 marks a login in progress; a realname callback with code -1 sets the error
        // message, resets the stat to 0 and ends login with code 10.
        base.setPropInt("LOGIN_STAT", 1);
        base.ntExtendFunc("{\"methodId\":\"checkRealnameWithSnCallback\",\"result\":{\"code\":-1}}");
        assertEquals("check client_enter state error 0", base.getPropStr("UNISDK_LOGIN_ERR_MSG") + " " + base.getPropInt("LOGIN_STAT", -1));
        assertTrue(Harness.logged("UniSDK Base", "login done: 10"));

        base.setPropInt("LOGIN_STAT", 1);
        // loginDoneCode 16 ends the pending login and puts LOGIN_STAT back to 0.
        base.ntExtendFunc("{\"methodId\":\"loginPluginCallback\",\"loginDoneCode\":16}");
        assertEquals(0, base.getPropInt("LOGIN_STAT", -1));

        // With src aiDetect4Login the given code finishes login; without src but with an OrderInfo
        // attached, the order flow continues and then stops for lack of a payment channel.
        base.ntExtendFunc("{\"methodId\":\"fromAiDetect\",\"src\":\"aiDetect4Login\",\"loginDoneCode\":5}");
        assertTrue(Harness.logged("UniSDK Base", "login done: 5"));
        base.ntExtendFunc("{\"methodId\":\"fromAiDetect\"}", new OrderInfo());
        assertTrue(Harness.logged("UniSDK Base", "continueOrderSetting: no payment channel"));

        // toApp opens the URL with an ACTION_VIEW intent started from the harness's activity.
        base.ntExtendFunc("{\"methodId\":\"toApp\",\"url\":\"https://app.example/open\"}");
        Intent open = shadowOf(h.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://app.example/open", open.getAction() + " " + open.getData());
    }

    @Test
    public void responsesAndChannelMigrationAnswerThroughTheBase() throws Exception {
        Harness h = new Harness();
        h.stop();
        // The JSON goes to the game unchanged, as reply 1.
        ExtendResponse.onCallJsonToGame(new JSONObject("{\"methodId\":\"m\"}"));
        assertEquals("{\"methodId\":\"m\"}", h.call(1));

        // there is no mpay_assistant module, so its calls are answered "no such method"
        List<String> results = new ArrayList<>();
        // checkBanSwitch reports through the consumer; respCode 1 marks the missing method, and
        // the server ban flag stays off.
        ChannelMigrateUtil.checkBanSwitch(results::add);
        assertEquals("1", new JSONObject(results.get(0)).getString("respCode"));
        assertFalse(ChannelMigrateUtil.isBanByServer());
        // A banned call is answered with respCode 8 and the channel that was passed in.
        ChannelMigrateUtil.onBanExtendFuncCall("{\"methodId\":\"login\"}", "ch");
        JSONObject banned = new JSONObject(h.call(2));
        assertEquals("8 ch", banned.getString("respCode") + " " + banned.getString("banChannel"));

        // The country code is read from the country field of JF_AIM_INFO, while getUnisdkCountry
        // gives null for this activity.
        base.setPropStr("JF_AIM_INFO", "{\"country\":\"JP\"}");
        assertEquals("JP", CountryUtils.getCountryCode());
        assertNull(CountryUtils.getUnisdkCountry(h.activity));
    }

    /**
     * Serves the static file read-only for any URI; the other operations are stubs that return
     * null or 0.
     */
    public static class Files0 extends ContentProvider {
        /**
         * Must be set before the provider is read; it is static, so every instance shares it.
         */
        static File file;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                // Rethrown, so an unreadable file fails the test instead of handing back null.
                throw new RuntimeException(e);
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aqFileCopyCopiesContentIntoTheAppsFiles() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Files0.file = File.createTempFile("src", ".bin");
        // 20000 bytes where only the last one is set to 7, so a copy that drops the tail fails the
        // check.
        byte[] data = new byte[20000];
        data[19999] = 7;
        Files.write(Files0.file.toPath(), data);
        // Registers the provider under the authority test.files, which the URI below uses.
        Robolectric.setupContentProvider(Files0.class, "test.files");
        String path = AQFileCopyUtil.getPathFromInputStreamUri(app, Uri.parse("content://test.files/x"), "copy.bin");
        // The copy is written under the app's external files dir with the given name, and that
        // path is returned.
        assertEquals(new File(app.getExternalFilesDir(null), "copy.bin").getPath(), path);
        byte[] copy = Files.readAllBytes(new File(path).toPath());
        assertEquals(20000 + " " + 7, copy.length + " " + copy[19999]);
    }
}
