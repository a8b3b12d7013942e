/*
 * Sends video-editing calls to the cc_moment module and waits for each reply, which comes from the
 * module's work thread. Replies go into a blocking queue, and next keeps running the main looper
 * while it waits, so replies posted there also arrive. Each test writes its input files into a
 * fresh temp directory. Trimming, merging, audio mixing, cover creation and transcoding are each
 * checked with a good call and with a bad parameter, whose reply names the field.
 */
package com.netease.ntunisdk.ccmomentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Video editing through the cc_moment module on its work thread. The editing library is not here: where a job
 * calls it, its native calls answer with Robolectric's defaults (0); the other jobs run without it.
 */
@RunWith(RobolectricTestRunner.class)
public class CcMomentVideoEditTest {
    private ActivityController<NeoXClient> controller;
    /**
     * A blocking queue, because the work thread adds replies while the test thread polls.
     */
    private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    private File dir;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(NeoXClient.class).setup();
        SdkMgr.getInst().setExtendFuncListener(json -> {
            try {
                replies.add(new JSONObject(json));
            } catch (Exception e) {
                throw new AssertionError(json, e);
            }
        });
        // A fresh directory for each test, so file names repeated across tests never clash.
        dir = Files.createTempDirectory("ccedit").toFile();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Writes three bytes, enough for the file to exist for the module's input checks, and returns
     * its path.
     */
    private String file(String name) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        return f.getPath();
    }

    /**
     * fields must not be empty, since a comma always follows methodId; returns the first reply
     * that arrives.
     */
    private JSONObject call(String methodId, String fields) throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"cc_moment\",\"methodId\":\"" + methodId + "\"," + fields + "}");
        return next();
    }

    /** The next reply; the main looper runs meanwhile, as the transcoder answers there. */
    private JSONObject next() throws Exception {
        // Up to 200 polls of 50 ms each, about 10 seconds, before failing with no reply.
        for (int i = 0; i < 200; i++) {
            // Runs pending main-looper work before each poll.
            shadowOf(Looper.getMainLooper()).idle();
            JSONObject reply = replies.poll(50, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        }
        throw new AssertionError("no reply");
    }

    @Test
    public void editsOnTheWorkThread() throws Exception {
        String in = file("in.mp4"), out = dir + "/out/o.mp4";
        JSONObject trim = call("trimVideo", "\"fileInput\":\"" + in + "\",\"fileOutput\":\"" + out + "\",\"start\":0,\"end\":1500");
        assertEquals(0, trim.getInt("respCode"));
        assertEquals(0, trim.getInt("result"));
        // The missing output directory is created as part of the trim.
        assertTrue(new File(dir, "out").isDirectory());

        // A nonexistent input is refused by naming fileInput, and start equal to end is refused by
        // naming end.
        JSONObject missing = call("trimVideo", "\"fileInput\":\"" + dir + "/none.mp4\",\"fileOutput\":\"" + out + "\",\"start\":0,\"end\":1500");
        assertEquals("参数错误，请检查：fileInput", missing.getString("respMsg"));
        assertEquals("参数错误，请检查：end", call("trimVideo", "\"fileInput\":\"" + in + "\",\"fileOutput\":\"" + out + "\",\"start\":9,\"end\":9").getString("respMsg"));

        String pair = "[\"" + in + "\",\"" + file("b.mp4") + "\"]";
        // Two inputs merge with result true, a single input gives false, and flag 3 is refused.
        assertTrue(call("mergeVideo", "\"fileInputs\":" + pair + ",\"fileOutput\":\"" + out + "\"").getBoolean("result"));
        assertFalse(call("mergeVideo", "\"fileInputs\":[\"" + in + "\"],\"fileOutput\":\"" + out + "\"").getBoolean("result"));
        assertEquals("参数错误，请检查：flag", call("mergeVideo", "\"fileInputs\":" + pair + ",\"fileOutput\":\"" + out + "\",\"flag\":3").getString("respMsg"));

        String audio = file("a.aac");
        assertEquals(0, call("mergeVideoWithAudio", "\"videoInput\":\"" + in + "\",\"audioInput\":\"" + audio + "\",\"fileOutput\":\"" + out + "\"").getInt("result"));
        // An empty audioInput fails with a msg field rather than a parameter-error reply.
        JSONObject noAudio = call("mergeVideoWithAudio", "\"videoInput\":\"" + in + "\",\"audioInput\":\"\",\"fileOutput\":\"" + out + "\"");
        assertEquals("input files not exist", noAudio.getString("msg"));

        String mix = "\"video_path\":\"" + in + "\",\"audio_path\":\"" + audio + "\",\"save_path\":\"" + out
                + "\",\"start_time\":0,\"end_time\":5,\"loop\":1,\"is_volume_ratio\":1,\"video_volume\":1,\"audio_volume\":1";
        // audio_volume_ratio 0.5 is accepted, while 3 is refused.
        assertEquals(0, call("mixAudio", "\"param\":{" + mix + ",\"video_volume_ratio\":1,\"audio_volume_ratio\":0.5}").getInt("result"));
        assertEquals("参数错误，请检查：audio_volume_ratio", call("mixAudio", "\"param\":{" + mix + ",\"video_volume_ratio\":1,\"audio_volume_ratio\":3}").getString("respMsg"));

        assertEquals(0, call("ccTrimVideoEnableLog", "\"enable\":true").getInt("respCode"));
        // An unknown methodId gets respCode 1.
        assertEquals(1, call("noSuchEdit", "\"enable\":true").getInt("respCode"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void coverSkipsBlackFramesEachTime() throws Exception {
        // Three videos in a row, so the black first frame must be skipped on every call and not
        // just the first. The duration is 10000 ms, and the red frame sits at 10,000,000 µs, the
        // very end.
        for (String name : new String[]{"first.mp4", "second.mp4", "third.mp4"}) {
            String video = file(name);
            ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
            ShadowMediaMetadataRetriever.addFrame(video, 0, solid(Color.BLACK));
            ShadowMediaMetadataRetriever.addFrame(video, 10_000_000, solid(Color.RED));
            String image = dir + "/covers/" + name + ".png";
            JSONObject cover = call("createVideoCover", "\"param\":{\"videoPath\":\"" + video + "\",\"imagePath\":\"" + image + "\",\"scale\":0.5,\"mode\":0}");
            assertTrue(cover.getBoolean("result"));
            byte[] png = Files.readAllBytes(new File(image).toPath());
            Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
            // A scale of 0.5 on the 8 pixel frame gives width 4, and a red pixel at (1,1) shows
            // that the red frame was used.
            assertEquals(4, saved.getWidth());
            assertEquals(Color.RED, saved.getPixel(1, 1));
        }
        // With the fields outside a param object and a missing file, the call is refused with a
        // message that names video_path.
        assertEquals("参数错误，请检查：video_path", call("createVideoCover", "\"videoPath\":\"" + dir + "/none.mp4\",\"imagePath\":\"" + dir + "/c.png\",\"scale\":1,\"mode\":0").getString("respMsg"));
    }

    /**
     * A solid 8 by 8 frame handed to the metadata retriever.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void transcodeReportsItsEnd() throws Exception {
        String in = file("in.mp4");
        String job = "\"need_progress\":true,\"transcode_by_reference_video\":{\"ref_file\":\"" + in + "\",\"in_files\":[\"" + in
                + "\"],\"out_files\":[\"" + dir + "/t/out.mp4\"],\"log_level\":1}";
        // The first reply only accepts the job; the completion follows later as a separate reply.
        assertEquals(0, call("transcodeVideo", job).getInt("result"));
        // The transcoder finds no track to transcode in this file.
        JSONObject end = next();
        // The end arrives under its own methodId, here with code 1.
        assertEquals("onTranscodeCompleted", end.getString("methodId"));
        assertEquals(1, end.getInt("code"));

        // Replacing the input with a missing file is refused with a message that names in_files.
        JSONObject missing = call("transcodeVideo", job.replace("\"in_files\":[\"" + in, "\"in_files\":[\"" + dir + "/none.mp4"));
        assertEquals("参数错误，请检查：in_files", missing.getString("respMsg"));
    }
}
