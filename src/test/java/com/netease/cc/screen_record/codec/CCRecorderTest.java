/*
 * Drives the shared CCRecorder through a full recording session and through the screen capture
 * consent flow under Robolectric. Events collects the callback's calls in latches and queues, so
 * the test thread can wait for reports made on the recorder's own threads. The first test pushes
 * generated PCM into the game voice path and reads the movie file back. It checks that the file
 * holds exactly the pushed bytes, that sound pushed while paused is dropped, and that stopping
 * writes a cover image. The second test answers the consent request with a wrong request code,
 * then a cancel, then a grant, and follows the grant into ScreenCaptureService.
 */
package com.netease.cc.screen_record.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CCRecorderTest {
    /**
     * Latches for start and stop let the test block with a timeout; errors and events are queued
     * as "code message" strings so a poll compares a whole line, and for events only the params'
     * "path" field is kept.
     */
    static class Events implements IRecordCallback {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final LinkedBlockingQueue<String> errors = new LinkedBlockingQueue<>();
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override public void onStart() { started.countDown(); }
        @Override public void onStop() { stopped.countDown(); }
        @Override public void onError(int errCode, String msg) { errors.add(errCode + " " + msg); }
        @Override public void onEvent(int eventId, JSONObject params) { events.add(eventId + " " + params.optString("path")); }
    }

    /**
     * Each byte is i × 7 + seed truncated to a byte, so different seeds give distinguishable
     * blocks; seed 1 starts 1, 8, 15.
     */
    private static byte[] pcm(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7 + seed);
        }
        return data;
    }

    /**
     * Polls every 20 ms, up to 500 times, until the file reaches size bytes, then reads whatever
     * is there; a short file makes the following comparison fail rather than this method.
     */
    private static byte[] waitForFile(File file, int size) throws Exception {
        for (int i = 0; i < 500 && file.length() < size; i++) {
            Thread.sleep(20);
        }
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void recordsGameTextureWithGameVoicePauseAndWatermarks() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CCRecorder recorder = CCRecorder.SharedCCRecorder("g67");
        Events events = new Events();
        recorder.SetRecordCallBack(events);
        File movie = new File(activity.getCacheDir(), "record.mp4");
        File cover = new File(activity.getCacheDir(), "cover.png");
        recorder.setMoviePath(movie.getPath());
        recorder.setQuality(CCRecorder.CCVIDEO_QUALITY_LOW);
        recorder.enableRecordAudio(true);
        // The cover path goes in through the settings JSON and comes back in the cover event after
        // stop.
        recorder.configRecorderSettings("{\"cover_image\":{\"path\":\"" + cover + "\"}}");
        recorder.setExternalWaterMarkBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 0, 10, 10, 4);
        // a buffer larger than the default two seconds (64000 bytes at 16 kHz mono)
        assertEquals(0, recorder.initGameVoice(16000, 1, 16, 100, 200000));
        recorder.setParameter(258, null);

        recorder.startRecord(activity);
        assertTrue(events.started.await(5, TimeUnit.SECONDS));
        assertTrue(recorder.isRecording());
        // taken in blocks of 2048 bytes, here 48
        byte[] voice = pcm(48 * 2048, 1);
        assertEquals(0, recorder.pushGameVoiceData(voice, voice.length));
        // The movie file is expected to hold exactly the pushed bytes, which is how this test
        // reads the audio back.
        assertArrayEquals(voice, waitForFile(movie, voice.length));
        recorder.setParameter(257, new Object[]{new byte[8 * 4 * 4], 8, 4});

        // sound pushed while paused is left out
        recorder.setGameVoicePollRate(5);
        assertEquals(0, recorder.pauseRecord(true));
        recorder.pushGameVoiceData(pcm(4096, 2), 4096);
        // The half-second sleep gives the recorder time to take and drop the block pushed while
        // paused before recording resumes.
        Thread.sleep(500);
        assertEquals(0, recorder.pauseRecord(false));
        byte[] resumed = pcm(4096, 3);
        recorder.pushGameVoiceData(resumed, resumed.length);
        byte[] recorded = waitForFile(movie, voice.length + resumed.length);
        // Only the bytes after the first voice block are compared, so this matches only if the
        // paused block is absent.
        assertArrayEquals(resumed, Arrays.copyOfRange(recorded, voice.length, recorded.length));

        assertEquals(0, recorder.stopRecord());
        assertTrue(events.stopped.await(5, TimeUnit.SECONDS));
        assertFalse(recorder.isRecording());
        // A second stop, with nothing recording, returns -1.
        assertEquals(-1, recorder.stopRecord());
        assertEquals(Constants.EVENT_COVER_RESULT + " " + cover, events.events.poll(1, TimeUnit.SECONDS));
        // the cover is a frame: LOW quality, 640x360, fitted to the 320x470 screen, width cut to a multiple of 4
        Bitmap frame = BitmapFactory.decodeFile(cover.getPath());
        // The cover keeps the height of 360 and scales the width by the screen's shape, 360 × 320
        // / 470 ≈ 245, which is cut down to a multiple of 4, giving 244.
        assertEquals(244, frame.getWidth());
        assertEquals(360, frame.getHeight());
        assertTrue(events.errors.isEmpty());
    }

    @Test
    public void screenCaptureAsksForConsentAndReportsWhatComesBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        CCRecorder recorder = CCRecorder.SharedCCRecorder("g67");
        Events events = new Events();
        recorder.SetRecordCallBack(events);

        recorder.startRecord(activity);
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // A request code other than the one the recorder used is rejected with -3.
        assertEquals(-3, recorder.onActivityResult(activity, consent.requestCode - 1, Activity.RESULT_OK, new Intent()));
        // A cancel returns -2 and reports error code -1 through the callback.
        assertEquals(-2, recorder.onActivityResult(activity, consent.requestCode, Activity.RESULT_CANCELED, null));
        assertEquals("-1 Cannot Get Screen Projection Permission", events.errors.poll());

        // consent given: the projection is made and held by the foreground capture service
        recorder.startRecord(activity);
        consent = shadowOf(activity).getNextStartedActivityForResult();
        // The service is built directly and its binder is registered for bindService, so the
        // recorder's bind reaches this instance.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ScreenCaptureService.class), service.onBind(null));
        Intent granted = new Intent("granted");
        assertEquals(0, recorder.onActivityResult(activity, consent.requestCode, Activity.RESULT_OK, granted));
        // The recorder starts the capture service with the result code and the consent Intent as
        // the extras "code" and "data".
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), start.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, start.getIntExtra("code", 0));
        assertEquals("granted", ((Intent) start.getParcelableExtra("data")).getAction());
        // Idling the main looper runs the work the recorder posted before onStartCommand is called
        // by hand.
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(start, 0, 1);
        // this host gives no MediaProjection for the consent
        assertEquals("-2 Cannot Get Screen Projection", events.errors.poll());
        // The same error is reported twice for this one failed projection, so both reports are
        // polled before the test checks that recording stopped.
        assertEquals("-2 Cannot Get Screen Projection", events.errors.poll());
        assertFalse(recorder.isRecording());
    }
}
