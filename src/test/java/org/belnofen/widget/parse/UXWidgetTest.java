/*
 * Robolectric tests that drive the widget kit end to end against a local JDK HttpServer, which
 * records every posted JSON body and answers with a canned reply only when the post's sign checks
 * out. Each test places widgets through the shadow AppWidgetManager, using the real
 * appwidget-provider XML of each provider, then configures and logs in through WidgetHolder and
 * triggers updates or taps. It then checks the rendered RemoteViews text, the recorded posts,
 * stored preferences and the widget log. The server thread and the test thread share the posts
 * list and the status field, and the RecordingClickCallback.clicks list is static, so startServer
 * resets it before each test.
 */
package org.belnofen.widget.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.belnofen.widget.parse.api.ApiUtil;
import org.belnofen.widget.parse.config.WidgetApiConfig;
import org.belnofen.widget.parse.handler.BaseOnWidgetClickCallback;
import org.belnofen.widget.parse.handler.WidgetHolder;
import org.belnofen.widget.parse.model.WidgetRoleInfo;
import org.belnofen.widget.parse.model.log.WidgetLog;
import org.belnofen.widget.parse.provider.WidgetLargeProvider;
import org.belnofen.widget.parse.provider.WidgetMediumProvider;
import org.belnofen.widget.parse.provider.WidgetSmallProvider;
import org.belnofen.widget.parse.provider.parser.FrameParser;
import org.belnofen.widget.parse.provider.parser.ImageParser;
import org.belnofen.widget.parse.provider.parser.TextParser;
import org.belnofen.widget.parse.provider.parser.util.DataMerge;
import org.belnofen.widget.parse.provider.view.MyView;
import org.belnofen.widget.parse.util.SignUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UXWidgetTest {
    /**
     * Sent only to correctly signed posts: one result whose data.info.content is the text the
     * widgets are expected to render; any other post gets {"success":false}.
     */
    private static final String REPLY = "{\"success\":true,\"res\":[{\"data\":{\"info\":{\"content\":\"Lv.30 Hunter\"}},\"config\":{}}]}";

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Written by the server's handler thread and read by the test thread, so a copy-on-write list
     * avoids concurrent modification while the test reads.
     */
    private final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    /**
     * Read by the server thread on every request, so volatile makes a test's switch to 500 visible
     * at once; the body is still sent with that status.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Port 0 lets the OS pick a free port, and backlog 0 takes the system default, so parallel
        // runs don't collide.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/widget", exchange -> {
            JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            posts.add(body);
            // Recomputes the sign with the same key list and the token "tok" that logIn passes in
            // WidgetApiConfig, so a client signing with any other token gets the failure body.
            boolean signed = body.getString("sign").equals(SignUtil.getSign(body, SignUtil.SIGN_KEYS, "tok"));
            byte[] out = (signed ? REPLY : "{\"success\":false}").getBytes(StandardCharsets.UTF_8);
            // The status and body length go out before the body, and the body is the same for 200
            // and 500, so a failed fetch still carries JSON.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // Built from the port actually bound, which is only known after start.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/widget";
        // The list is static and outlives each test, so it must be emptied here or earlier clicks
        // would leak into the tap test's assertion.
        RecordingClickCallback.clicks.clear();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void placedWidgetsOfEachSizeRenderTheUnboundLayoutFromTheAssets() {
        // No config or login has happened, so each of the three sizes must fall back to the
        // unbound layout read from assets.
        for (Class<? extends AppWidgetProvider> cls : List.of(WidgetSmallProvider.class, WidgetMediumProvider.class, WidgetLargeProvider.class)) {
            View view = widgets.getViewFor(place(cls));
            assertEquals(List.of("Log in to the game to see your role"), texts(view));
            assertTrue(((ImageView) view.findViewById(R.id.one_image)).getDrawable() != null);
            // "3A3F4AFF" is RRGGBBAA: an opaque background
            assertEquals(0xFF3A3F4A, ((ColorDrawable) view.findViewById(R.id.one_layout_frame).getBackground()).getColor());
        }
    }

    @Test
    public void loggedInUpdatePostsTheSignedRequestAndRendersTheReply() throws Exception {
        int id = place(WidgetSmallProvider.class);
        logIn();
        // Stored before the update so it appears as the post's version field.
        WidgetHolder.setVersion(app, "7");
        // the update the system sends to the placed widget's provider
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // The fetch runs off the main thread and the widget update lands on the main looper, so
        // the test polls until the reply text shows.
        await(() -> texts(widgets.getViewFor(id)).contains("Lv.30 Hunter"));

        // The heading of the bound layout comes first in tree order, then the fetched content.
        assertEquals(List.of("My role", "Lv.30 Hunter"), texts(widgets.getViewFor(id)));
        assertEquals(1, posts.size());
        JSONObject post = posts.get(0);
        assertEquals("get_data", post.getString("request"));
        assertEquals("g1", post.getString("gameId"));
        assertEquals("r1", post.getString("roleId"));
        assertEquals("s1", post.getString("server"));
        assertEquals("default_small_widget", post.getString("widgetId"));
        assertEquals("small", post.getString("widgetSize"));
        assertEquals("7", post.getString("version"));
        assertEquals("vip", post.getJSONObject("extraData").getString("tier"));
        // The client generates the nonce; only its length of 18 is checked.
        assertEquals(18, post.getString("nonce").length());
        // Each update appends a JSON entry to this cache-dir file, so its raw text shows both the
        // state and the rendered content.
        String log = new String(Files.readAllBytes(new File(app.getCacheDir(), "uxWidgetCacheLogFile").toPath()));
        assertTrue(log, log.contains("\"state\":\"update\"") && log.contains("Lv.30 Hunter"));
    }

    @Test
    public void aFailedFetchShowsTheCachedReplyThenTheEmptyLayout() {
        int id = place(WidgetMediumProvider.class);
        logIn();
        WidgetHolder.updateWidget(app, WidgetMediumProvider.class);
        await(() -> texts(widgets.getViewFor(id)).contains("Lv.30 Hunter"));

        // From here the server answers 500 but still records the post.
        status = 500;
        WidgetHolder.updateWidget(app, WidgetMediumProvider.class);
        // Waits on the count of update entries in the log file rather than on the screen, because
        // the screen keeps its old text.
        await(() -> updates() == 3);
        assertTrue(texts(widgets.getViewFor(id)).contains("Lv.30 Hunter"));

        // The client now signs with "stale" while the server checks against "tok", so the next
        // post gets {"success":false} even with status 200.
        WidgetHolder.refreshToken(app, "stale");
        status = 200;
        // A new role id, so no cached reply for the first role applies and the empty layout is
        // expected.
        WidgetHolder.login(app, role("r2"));
        WidgetHolder.updateWidget(app, WidgetMediumProvider.class);
        await(() -> texts(widgets.getViewFor(id)).contains("No data yet"));
        // All three requests reached the server, including the rejected one.
        assertEquals(3, posts.size());
    }

    @Test
    public void aTapOpensTheReceiveActivityWhichLaunchesTheAppCallsTheCallbackLogsAndFinishes() throws Exception {
        int id = place(WidgetLargeProvider.class);
        WidgetHolder.initConfig(app, new WidgetApiConfig(url, "g1", "tok", "o1"), RecordingClickCallback.class);
        // The frame carries the click pending intent, and Robolectric records the activity it
        // starts instead of running it.
        widgets.getViewFor(id).findViewById(R.id.one_layout_frame).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(UXWidgetReceiveActivity.class.getName(), tap.getComponent().getClassName());

        // setup runs create, start and resume, and the activity does its whole job during these:
        // it starts the app's launch intent, calls the callback and finishes.
        Activity activity = Robolectric.buildActivity(UXWidgetReceiveActivity.class, tap).setup().get();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.neox.NeoXClient", launch.getComponent().getClassName());
        assertEquals("dwrg://widget/login", launch.getDataString());
        // The activity builds the callback from the class name that initConfig stored and passes
        // it id, size and link.
        assertEquals(List.of("default_large_widget large dwrg://widget/login"), RecordingClickCallback.clicks);
        assertTrue(activity.isFinishing());
        List<WidgetLog> log = WidgetHolder.getWidgetLog(app);
        // The click entry is the newest one, so it is read from the end.
        WidgetLog click = log.get(log.size() - 1);
        assertEquals("onClick", click.getState());
        assertEquals("dwrg://widget/login", click.getLink());
    }

    @Test
    @Config(qualifiers = "b+zh+Hans+CN")
    public void configAndLoginAreStoredAndLogoutBringsBackTheUnboundLayout() {
        int id = place(WidgetSmallProvider.class);
        assertEquals(List.of("登录游戏后查看你的角色"), texts(widgets.getViewFor(id)));
        logIn();
        WidgetHolder.updateWidget(app, WidgetSmallProvider.class);
        await(() -> texts(widgets.getViewFor(id)).contains("Lv.30 Hunter"));
        // initConfig persists the API address and the callback's class name here, and the screen
        // width is also stored.
        android.content.SharedPreferences prefs = app.getSharedPreferences("widget_config_cache", Context.MODE_PRIVATE);
        assertEquals(url, prefs.getString("apiDomain", null));
        assertEquals(RecordingClickCallback.class.getName(), prefs.getString("onWidgetClickClass", null));
        assertTrue(prefs.getFloat("widthPixels", 0) > 0);
        WidgetRoleInfo role = WidgetHolder.getRoleInfo(app);
        assertEquals("r1", role.getRoleId());
        assertEquals("s1", role.getServer());
        assertEquals("a1", role.getAccountId());
        assertEquals("vip", role.getExtraData().getString("tier"));

        WidgetHolder.logout(app);
        // logout clears the stored role, so the next update shows the unbound layout and posts
        // nothing.
        assertNull(WidgetHolder.getRoleInfo(app));
        WidgetHolder.updateWidget(app, WidgetSmallProvider.class);
        assertEquals(List.of("登录游戏后查看你的角色"), texts(widgets.getViewFor(id)));
        // With the translation reference pointed at "none.json", the same locale renders the
        // English default text.
        WidgetHolder.setTranslationReferenceAssetsFile(app, "none.json");
        WidgetHolder.updateWidget(app, WidgetSmallProvider.class);
        assertEquals(List.of("Log in to the game to see your role"), texts(widgets.getViewFor(id)));
        // Only the one logged-in update reached the server; logged-out updates post nothing.
        assertEquals(1, posts.size());
    }

    @Test
    public void widgetInfoPinBanAllowAndLog() {
        int id = place(WidgetSmallProvider.class);
        // a provider of another kit with a placed widget is left out, not a crash
        place(OtherProvider.class);
        Map<String, String> info = WidgetHolder.getWidgetInfo(app);
        // Keyed by widget id; only the kit's own provider with a placed widget is listed.
        assertEquals(1, info.size());
        JSONObject small = JSON.parseObject(info.get("default_small_widget"));
        assertEquals(WidgetSmallProvider.class.getName(), small.getString("uxProvider"));
        assertEquals(id, small.getJSONArray("widgetIds").getIntValue(0));

        // Pinning is off by default in the shadow, so addWidget2Desktop would otherwise have
        // nothing to request.
        widgets.setRequestPinAppWidgetSupported(true);
        WidgetHolder.addWidget2Desktop(app, WidgetLargeProvider.class);
        JSONObject created = JSON.parseObject(app.getSharedPreferences("widget_info_cache", Context.MODE_PRIVATE)
                .getString("createWidgetInfo", null));
        // The created-widget record is keyed by widget id and size joined with an underscore.
        assertEquals(WidgetLargeProvider.class.getCanonicalName(), created.getJSONObject("default_large_widget_large").getString("uxProvider"));

        PackageManager pm = app.getPackageManager();
        ComponentName medium = new ComponentName(app, WidgetMediumProvider.class);
        // Banning disables the provider component itself, and allowing sets it to enabled
        // explicitly, not back to default.
        WidgetHolder.banWidget(app, WidgetMediumProvider.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(medium));
        WidgetHolder.allowWidget(app, WidgetMediumProvider.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(medium));

        List<WidgetLog> log = WidgetHolder.getWidgetLog(app);
        // The oldest entry is the update logged when the small widget was placed, and the newest
        // comes from the large widget request.
        assertEquals("update", log.get(0).getState());
        assertEquals("default_small_widget", log.get(0).getWidget_id());
        assertEquals("default_large_widget", log.get(log.size() - 1).getWidget_id());
        // A second read returns nothing, so reading the log consumes its entries.
        assertTrue(WidgetHolder.getWidgetLog(app).isEmpty());
    }

    @Test
    public void saveConfigPostsPutDataWithTheRoleAndReturnsTheReply() {
        logIn();
        JSONObject config = JSON.parseObject("{\"theme\":\"dark\"}");
        // saveConfig runs synchronously and returns the parsed reply, so no polling is needed.
        JSONObject reply = ApiUtil.saveConfig(app, WidgetHolder.getRoleInfo(app), "default_small_widget", "small", config);
        // Success only because the client signed with the same token the server checks.
        assertTrue(reply.getBooleanValue("success"));
        JSONObject post = posts.get(0);
        assertEquals("put_data", post.getString("request"));
        assertEquals("dark", post.getJSONObject("widgetInfo").getString("theme"));
        assertEquals("vip", post.getJSONObject("extraData").getString("tier"));
    }

    @Test
    public void coloursAndTailTextArePlacedAsDesigned() {
        WidgetSmallProvider provider = new WidgetSmallProvider();
        // A six-digit colour gets full alpha: #102030 becomes 0xFF102030.
        MyView frame = new FrameParser(app, 1, provider).parse(app, merge("{\"x\":0,\"y\":0,\"backgroundColor\":\"#102030\"}"));
        // Applying the RemoteViews to a parent inflates the real view, whose background can then
        // be checked.
        assertEquals(0xFF102030, ((ColorDrawable) frame.remoteView().apply(app, new FrameLayout(app)).getBackground()).getColor());
        // the tail pair sits where the first text would: x 40 at scale 0.5 is 20 dp
        MyView text = new TextParser(app, 0.5f, provider).parse(app, merge("{\"x\":40,\"y\":20,\"content\":\"Lv.\",\"tail\":{\"x\":0,\"y\":0,\"content\":\"30\"}}"));
        assertEquals(20f, text.getX(), 0.01f);
        // an empty full-screen key is not full screen: the image keeps its place
        MyView image = new ImageParser(app, 1, provider).parse(app, merge("{\"x\":10,\"y\":0,\"isFullScreen\":\"\"}"));
        assertEquals(10f, image.getX(), 0.01f);
    }

    private static DataMerge merge(String ui) {
        // Only the UI part of the merge is given; the other two inputs are null.
        return new DataMerge(JSON.parseObject(ui), null, null);
    }

    private void logIn() {
        // Config must come before login so the role is tied to a configured API, server URL and
        // token.
        WidgetHolder.initConfig(app, new WidgetApiConfig(url, "g1", "tok", "o1"), RecordingClickCallback.class);
        WidgetHolder.login(app, role("r1"));
    }

    private static WidgetRoleInfo role(String roleId) {
        WidgetRoleInfo role = new WidgetRoleInfo();
        role.setUdid("u1");
        role.setRoleId(roleId);
        role.setServer("s1");
        role.setAccountId("a1");
        // The extra data travels unchanged into every post and into the stored role.
        role.setExtraData(JSON.parseObject("{\"tier\":\"vip\"}"));
        return role;
    }

    /** Places a widget of a manifest receiver, with the initial layout its appwidget-provider xml names. */
    private int place(Class<? extends AppWidgetProvider> cls) {
        try {
            PackageManager pm = app.getPackageManager();
            ComponentName name = new ComponentName(app, cls);
            // OtherProvider has no appwidget-provider meta-data, so it gets a framework layout and
            // a bare receiver info instead.
            int layout = android.R.layout.simple_list_item_1;
            ActivityInfo receiver = new ActivityInfo();
            receiver.name = cls.getName();
            if (cls != OtherProvider.class) {
                receiver = pm.getReceiverInfo(name, PackageManager.GET_META_DATA);
                XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
                // Skips the XML prolog and whitespace events up to the root element.
                while (xml.next() != XmlPullParser.START_TAG) {
                }
                assertEquals("appwidget-provider", xml.getName());
                // Reads the initialLayout resource id in the Android namespace; 0 means the
                // attribute is missing.
                layout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            }
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = name;
            info.providerInfo = receiver;
            info.initialLayout = layout;
            // the code asks for the providers of a null profile: the caller's own
            widgets.addInstalledProvidersForProfile(null, info);
            // The shadow inflates the layout and returns the new widget id the tests query.
            return widgets.createWidget(cls, layout);
        } catch (Exception e) {
            // Checked parser and package errors fail the test instead of needing throws clauses.
            throw new AssertionError(e);
        }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, roughly five seconds, and runs the main looper's
     * pending tasks each round so posted widget updates apply; the final assert fails without a
     * message on timeout.
     */
    private static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first walk that collects trimmed, non-empty TextView texts in child order, so a frame
     * holding a heading and a label yields ["My role", "Lv.30 Hunter"].
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private int updates() {
        try {
            // Counts markers by splitting: "a M b M c" gives three pieces, so two updates; a
            // missing file counts as none.
            return new String(Files.readAllBytes(new File(app.getCacheDir(), "uxWidgetCacheLogFile").toPath())).split("\"state\":\"update\"").length - 1;
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /**
     * A provider outside the kit, used to check that widget info skips foreign providers.
     */
    public static class OtherProvider extends AppWidgetProvider {
    }
}

/** A click callback the game would configure; WidgetHolder stores its name, the activity loads it. */
class RecordingClickCallback extends BaseOnWidgetClickCallback {
    /**
     * Static because the activity creates the callback from its class name, so the test never
     * holds the instance; copy-on-write in case the click arrives off the test thread.
     */
    static final List<String> clicks = new CopyOnWriteArrayList<>();

    @Override
    public void onClick(Context context, String widgetId, String widgetSize, String link) {
        // Joins the three arguments with spaces so one string per click can be compared.
        clicks.add(widgetId + " " + widgetSize + " " + link);
    }
}
