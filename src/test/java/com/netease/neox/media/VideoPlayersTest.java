/*
 * Tests the video player kinds with Robolectric's media shadows in place of real decoding.
 * MediaPlayer-backed players get fake media info and a forced frame size from withVideo, and their
 * engine callbacks are then read from EngineNatives.calls. The windowed player is checked through
 * its dialog's TextureView layout and the textured one through its binding and rotation matrix.
 * The memory player is checked through the frames it decodes from ShadowMediaExtractor samples.
 */
package com.netease.neox.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import com.netease.neox.EngineNatives;
import com.netease.neox.NeoXClient;
import com.netease.neox.NeoXTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

public class VideoPlayersTest extends NeoXTestBase {

    private static VideoPlayerMP withVideo(VideoPlayerMP player, String url, int width, int height) {
        // A MediaInfo with a 5000 ms duration and no preparation delay lets open accept the url;
        // the frame size is then written into the shadow's fields, where the player's scaling
        // reads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        assertTrue(player.open(url));
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoWidth", width);
        ReflectionHelpers.setField(shadowOf(player.m_player), "videoHeight", height);
        return player;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowedPlayerShowsAScaledRotatedVideoAndFollowsConfigurationChanges() {
        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        VideoPlayerWindowed player = new VideoPlayerWindowed(controller.get());
        player.setHandle(9);
        withVideo(player, "http://video.example/intro.mp4", 1280, 720);
        player.setVideoPlayerSize(0, 0, 1920, 1080);
        player.prepareAndStart();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(player.isPlaying());
        assertEquals("nativeOnPrepared(9)", EngineNatives.calls.get(0));
        TextureView view = (TextureView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // The default mode fills the 1920×1080 box with the 1280×720 video.
        assertEquals(1920, view.getLayoutParams().width);
        assertEquals(1080, view.getLayoutParams().height);

        player.setScaleMode(VideoPlayerWindowed.SM_NO_SCALE);
        assertEquals(1280, view.getLayoutParams().width);
        player.setVideoPlayerSize(0, 0, 1000, 1000);
        player.setScaleMode(VideoPlayerWindowed.SM_NO_BORDER);
        // NO_BORDER scales by the larger ratio: max(1000/1280, 1000/720) ≈ 1.389, so 1280 × 1.389
        // ≈ 1777.8, kept as 1777, and 720 × 1.389 = 1000.
        assertEquals(1777, view.getLayoutParams().width);
        assertEquals(1000, view.getLayoutParams().height);
        // An unknown mode such as 7 is ignored and NO_BORDER stays in effect.
        player.setScaleMode(7);
        assertEquals(VideoPlayerWindowed.SM_NO_BORDER, player.getScaleMode());

        player.setVideoPlayerSize(0, 0, 1920, 1080);
        player.setScaleMode(VideoPlayerWindowed.SM_SHOW_ALL);
        // A quarter turn rotates the view 90° and SHOW_ALL fits the turned 720×1280 frame: scale =
        // min(1920/720, 1080/1280) = 0.84375, so 1280 × 0.84375 = 1080 wide and 720 × 0.84375 =
        // 607.5, kept as 607.
        player.setRotation(1);
        assertEquals(90f, view.getRotation(), 0f);
        assertEquals(1080, view.getLayoutParams().width);
        assertEquals(607, view.getLayoutParams().height);

        // The width is spoiled here so the check below proves that the configuration change
        // recomputes the layout within 50 ms of looper time.
        view.getLayoutParams().width = 1;
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(1080, view.getLayoutParams().width);

        // A touch inside the dialog must report nativeOnTouchInside with the player's handle.
        dialog.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(EngineNatives.calls.contains("nativeOnTouchInside(9)"));

        player.destroy();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void mediaPlayerReportsPreparedSeekAndErrorsAndEndsSeeksWithoutAHandle() {
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        // No media info is registered for this path, so open must fail.
        assertFalse(new VideoPlayerMP(client).open("no/such/clip.mp4"));

        VideoPlayerMP player = withVideo(new VideoPlayerMP(client), "http://video.example/a.mp4", 640, 360);
        player.setHandle(5);
        player.prepare();
        idle();
        assertFalse(player.isPlaying());
        player.seekTo(1000);
        // isSeeking stays true until the looper delivers the seek completion.
        assertTrue(player.isSeeking());
        idle();
        assertFalse(player.isSeeking());
        // Error 1 with extra -1004 is raised directly through the shadow's error listener.
        shadowOf(player.m_player).invokeErrorListener(1, -1004);
        // not handled, so the player completes after the error
        assertEquals(Arrays.asList("nativeOnPrepared(5)", "nativeOnSeekComplete(5)", "nativeOnError(5,1,-1004)",
                "nativeOnCompletion(5)"), EngineNatives.calls);

        player.destroy();
        // After destroy, a seek adds no entry; a player without a handle completes its seek
        // without reporting, so the count stays at four.
        player.seekTo(10);
        VideoPlayerMP unbound = withVideo(new VideoPlayerMP(client), "http://video.example/b.mp4", 640, 360);
        unbound.prepare();
        unbound.seekTo(2000);
        idle();
        assertFalse(unbound.isSeeking());
        assertEquals(4, EngineNatives.calls.size());
    }

    @Test
    public void texturedPlayerBindsOnceAndTurnsItsMatrix() {
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        VideoPlayerTextured player = new VideoPlayerTextured(client);
        assertNull(player.updateTexture());
        // Only the first bind succeeds, and updateTexture returns non-null once a texture is
        // bound.
        assertTrue(player.bindTexture(3));
        assertFalse(player.bindTexture(4));
        assertTrue(player.isTextureBound());
        assertNotNull(player.updateTexture());

        float[] m = new float[16];
        m[0] = m[5] = m[10] = m[15] = 1f;
        VideoPlayerBase.nativeRotate(m, 1);
        // (s,t) = (0,0) now samples (1,0), and (1,0) samples (1,1)
        assertArrayEquals(new float[]{1f, 0f}, new float[]{m[12], m[13]}, 1e-6f);
        assertArrayEquals(new float[]{1f, 1f}, new float[]{m[0] + m[12], m[1] + m[13]}, 1e-6f);
        // Rotation 1 followed by 3 adds up to four quarter turns, which brings the matrix back to
        // identity.
        VideoPlayerBase.nativeRotate(m, 3);
        assertArrayEquals(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, m, 1e-6f);
    }

    @Test
    public void memoryPlayerDecodesFramesIntoItsBuffer() throws Exception {
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();
        String path = "/videos/clip.mp4";
        // Rotation metadata of 270 must become getRotation 3, that is 270 / 90 quarter turns.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "270");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 32, 16);
        // MediaFormat durations are in microseconds: 2 000 000 µs must come out as getDuration
        // 2000 ms.
        format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        byte[] samples = new byte[1024];
        for (int i = 0; i < samples.length; ++i) {
            samples[i] = (byte) i;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);

        VideoPlayerMemory player = new VideoPlayerMemory(client);
        player.setHandle(3);
        assertTrue(player.open(path));
        assertEquals(3, player.getRotation());
        // No frame exists before prepare, so lockVideoBuffer returns null.
        assertNull(player.lockVideoBuffer());
        player.prepare();
        waitFor("nativeOnPrepared(3)");
        assertEquals(32, player.getVideoWidth());
        assertEquals(2000, player.getDuration());
        player.seekTo(0);
        assertFalse(player.isSeeking());

        player.start();
        waitFor("nativeOnCompletion(3)");
        byte[] frame = player.lockVideoBuffer();
        // The frame left after completion is the last 512 bytes of the 1024 samples, 512 being 32
        // × 16.
        assertArrayEquals(Arrays.copyOfRange(samples, 512, 1024), frame);
        player.unlockVideoBuffer();
        player.reset();
    }

    private static void waitFor(String call) throws InterruptedException {
        // The callbacks are not driven by the main looper here, so the list is polled every 10 ms
        // for up to 10 s (10 000 000 000 ns), and a timeout fails with the calls seen so far.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!EngineNatives.calls.contains(call)) {
            assertTrue(call + " not in " + EngineNatives.calls, System.nanoTime() < end);
            Thread.sleep(10);
        }
    }
}
