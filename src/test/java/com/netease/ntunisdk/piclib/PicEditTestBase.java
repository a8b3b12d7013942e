/*
 * Sets up each test's app under Robolectric with native graphics. It clears static caches left by
 * earlier tests, registers FakeMediaStore as the media provider, builds NeoXClient and records
 * every reply SdkMgr sends as a JSONObject in replies. The helpers drive the main looper by hand,
 * send calls, take replies in order and click views by resource name. They also carry activity
 * results: started records the intent an activity was started with, and returnResult hands the
 * result back to the starter with that same intent.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as the game does (NeoXClient, then SdkMgr and the pic_edit module) and records the module's replies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PicEditTestBase {
    protected NeoXClient client;
    protected FakeMediaStore media;
    /**
     * Replies in arrival order; reply takes them from the front.
     */
    protected final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        // process-wide caches of the code, filled by an earlier test's app
        setStatic(PicEditCacheUtil.class, "cacheDirPath", null);
        setStatic(PicLibActivity.class, "checkCameraHardwareCache", null);
        setStatic(PicLibActivity.class, "checkCustomCameraCache", null);
        // FileProvider's static cache of path settings per authority is cleared as well, so uris
        // are built from this test's folders.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Registered under the authority media, which MediaStore's uris use, so the code's
        // MediaStore queries and inserts reach the fake.
        media = Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        // A reply that is not valid JSON fails the test, with its text in the message.
        SdkMgr.getInst().setExtendFuncListener(json -> {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json, e);
            }
        });
    }

    @After
    public void stopGlide() {
        // Glide keeps a process-wide instance; tearing it down gives the next test a fresh one.
        Glide.tearDown();
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for work the code posts with a delay. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds; the code's tasks run on their own threads meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        // A real-time limit of 20 seconds. Each round moves the looper clock 10 ms, checks the
        // condition, then sleeps 10 ms so other threads can progress. Because the check follows
        // the idle, work that is already posted is seen first.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idleFor(10);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void call(String json) {
        // Sent without an activity; idle then runs whatever the call posted to the main looper.
        SdkMgr.getInst().ntExtendFunc(json);
        idle();
    }

    protected JSONObject reply() {
        waitFor(() -> !replies.isEmpty());
        return replies.remove(0);
    }

    protected static int id(String name) {
        // Looks the id up by name in the app package's resources; getIdentifier gives 0 for an
        // unknown name.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.netease.dwrg");
    }

    protected static void click(Activity activity, String name) {
        View view = activity.findViewById(id(name));
        // A view that is missing or hidden fails with its name, rather than being clicked although
        // a user could not reach it.
        assertTrue(name + " shown", view != null && view.isShown());
        view.performClick();
        idle();
    }

    /**
     * Maps each activity built by started to the intent that started it, because receiveResult
     * needs the starter's original request. returnResult removes the entry.
     */
    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** The activity that from started for a result, built and resumed as Android would. */
    protected static <T extends Activity> T started(Activity from, Class<T> cls) {
        // Takes the next intent that from started for a result and checks that it names cls,
        // before building the activity through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        requests.put(activity, intent);
        idle();
        return activity;
    }

    /** Hands the result that finished set to from, which had started it for a result. */
    protected static void returnResult(Activity from, Activity finished) {
        // Waits for the activity to finish before reading its result code and data.
        waitFor(finished::isFinishing);
        shadowOf(from).receiveResult(requests.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    protected static File jpeg(File dir, String name, int width, int height) throws Exception {
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill, rgb(40, 90, 200), that the edit tests compare drawn pixels against.
        bitmap.eraseColor(Color.rgb(40, 90, 200));
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected static File picDir() {
        return new File(RuntimeEnvironment.getApplication().getExternalCacheDirs()[0], "uni_sdk_pic_edit_cache");
    }
}
