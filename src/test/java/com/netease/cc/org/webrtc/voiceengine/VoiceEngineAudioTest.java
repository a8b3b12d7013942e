/*
 * Exercises the voice engine's audio routing and recording classes directly under Robolectric. The
 * routing test sends headset plug and Bluetooth headset broadcasts and polls the speakerphone flag
 * after each one, pumping the main looper while it waits. The recording test calls the private
 * recording methods by reflection to check the microphone permission gate, the refusal of a second
 * init and the buffer size returned.
 */
package com.netease.cc.org.webrtc.voiceengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The voice engine's Java side, called as its native code does (the engine is not here: its native calls answer
 * with Robolectric's defaults).
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceEngineAudioTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Up to 100 rounds, each advancing the main looper by 100 ms and sleeping 20 ms so work on
     * other threads can post back; the final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void routesToSpeakerUnlessAHeadsetIsPlugged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        AudioManager audio = app.getSystemService(AudioManager.class);
        WebRtcAudioRouting routing = new WebRtcAudioRouting(app, 1);
        routing.init();
        // With no headset connected, init turns the speakerphone on.
        await(audio::isSpeakerphoneOn);

        // The AudioManager flag is set before each broadcast, so it already agrees with the plug
        // state the intent reports.
        audio.setWiredHeadsetOn(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        await(() -> !audio.isSpeakerphoneOn());
        audio.setWiredHeadsetOn(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        await(audio::isSpeakerphoneOn);

        // The profile state is set on the adapter shadow before the broadcast, so a query of the
        // headset profile also finds it connected.
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setProfileConnectionState(BluetoothProfile.HEADSET, BluetoothProfile.STATE_CONNECTED);
        app.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        await(() -> !audio.isSpeakerphoneOn());

        routing.dispose();
        // After dispose no receiver is left registered for the plug action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }

    @Test
    public void recordsOnlyWithTheMicrophonePermission() throws Exception {
        WebRtcAudioRecord record = new WebRtcAudioRecord(app, 1);
        // These methods are private, so reflection is needed to call them.
        Method init = WebRtcAudioRecord.class.getDeclaredMethod("initRecording", int.class, int.class, int.class);
        Method start = WebRtcAudioRecord.class.getDeclaredMethod("startRecording");
        Method stop = WebRtcAudioRecord.class.getDeclaredMethod("stopRecording");
        init.setAccessible(true);
        start.setAccessible(true);
        stop.setAccessible(true);
        int mic = MediaRecorder.AudioSource.VOICE_COMMUNICATION;

        // Without RECORD_AUDIO granted, init returns -1.
        assertEquals(-1, init.invoke(record, 48000, 1, mic));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is the sample rate divided by 100: 48000 gives 480 here, and later 16000
        // gives 160 for the same mono source.
        assertEquals(480, init.invoke(record, 48000, 1, mic));
        // A second init while the first recording is still set up is refused with -203; after
        // stopRecording, init succeeds again.
        assertEquals(-203, init.invoke(record, 48000, 1, mic));
        assertEquals(0, start.invoke(record));
        assertEquals(true, stop.invoke(record));
        assertEquals(160, init.invoke(record, 16000, 1, mic));
    }
}
