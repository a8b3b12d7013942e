/*
 * Captures 16-bit PCM microphone audio with AudioRecord and hands each 10 ms chunk to native code
 * through a direct ByteBuffer whose address native code caches. initRecording sizes that buffer
 * and creates the recorder, startRecording starts it and launches a high-priority read thread, and
 * stopRecording joins the thread and releases the recorder; the asserts and the repeat-init check
 * hold callers to that order. While the static mute or in-call flag is set, the thread overwrites
 * each chunk with silence before signalling native code. The same object also takes decoded music
 * from CCMiniMusicManager, copies it into a second direct buffer and passes the music parameters
 * and data to native code. Failures go to WebRtcAudioReport, and the first start in the process
 * also reports a JSON snapshot of the audio devices.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;

import com.netease.cc.org.webrtc.Logging;
import com.netease.cc.org.webrtc.voiceengine.music.CCMiniMusicManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONObject;

public class WebRtcAudioRecord implements CCMiniMusicManager.MusicDataHandler {

    private static final boolean DEBUG = false;
    private static final String TAG = "JavaWebRtcAudioRecord";

    /**
     * Result codes for the native caller; initRecording can also return a bare -1 when
     * construction fails, and on success it returns the positive frame count instead.
     */
    private static final int AUDIO_RECORD_CODE_SUC = 0;
    private static final int AUDIO_RECORD_CODE_PERMISSION_DENIED = -1;
    private static final int AUDIO_RECORD_CODE_DEVICE_OCCUPIED = -202;
    private static final int AUDIO_RECORD_CODE_REPEAT_INIT = -203;
    private static final int AUDIO_RECORD_CODE_PARAM_ERROR = -204;
    private static final int AUDIO_RECORD_CODE_IN_CALL = -205;

    private static final int BITS_PER_SAMPLE = 16;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;
    /**
     * 1000 / 10 = 100 buffers per second, so each buffer holds 10 ms of audio.
     */
    private static final int BUFFERS_PER_SECOND = 1000 / CALLBACK_BUFFER_SIZE_MS;
    /**
     * Multiplies AudioRecord's minimum buffer size so the recorder keeps headroom beyond the 10 ms
     * chunks read from it.
     */
    private static final int BUFFER_SIZE_FACTOR = 2;

    /**
     * Native handle passed back on every native call so native code can find its owning object.
     */
    private final long nativeAudioRecord;
    private final Context context;

    private WebRtcAudioEffects effects = null;

    /**
     * Direct buffer whose address native code caches in initRecording; the read thread fills it
     * and nativeDataIsRecorded tells native code how many bytes are valid.
     */
    private ByteBuffer byteBuffer;
    /**
     * Grows on demand in onMusicData, and its address is re-cached in native code each time it is
     * replaced.
     */
    private ByteBuffer musicBuffer;
    /**
     * All-zero array the same length as byteBuffer, copied over captured audio to produce silence.
     */
    private byte[] emptyBytes;

    private AudioRecord audioRecord = null;
    private AudioRecordThread audioThread = null;

    /**
     * Static and volatile: the flags apply to every instance and are read on the record thread
     * while other threads set them.
     */
    private static volatile boolean microphoneMute = false;
    private static volatile boolean isInCall = false;
    /**
     * Static, so the device-info report in startRecording happens at most once for the loaded
     * class, not once per instance.
     */
    private static volatile boolean isFirstRecord = true;

    private boolean buildInEffectsEnabled = true;

    private native void nativeCacheDirectBufferAddress(ByteBuffer byteBuffer, long nativeAudioRecord);

    private native void nativeDataIsRecorded(int bytes, long nativeAudioRecord);

    public static void setMicrophoneMute(boolean muteFlag) {
        Logging.w(TAG, "setMicrophoneMute API will be deprecated soon.");
        microphoneMute = muteFlag;
    }

    public static void setPhoneState(boolean isInCall) {
        WebRtcAudioRecord.isInCall = isInCall;
    }

    /**
     * Loops on blocking reads of one buffer at a time until keepAlive is cleared, then stops the
     * recorder on this same thread.
     */
    private class AudioRecordThread extends Thread {
        /**
         * Volatile so that clearing it in joinThread from another thread is seen by the read loop.
         */
        private volatile boolean keepAlive = true;

        public AudioRecordThread(String name) {
            super(name);
        }

        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Logging.d(TAG, "AudioRecordThread" + WebRtcAudioUtils.getThreadInfo());
            // 3 is AudioRecord.RECORDSTATE_RECORDING, so the thread may only be started after
            // startRecording has succeeded.
            assertTrue(audioRecord.getRecordingState() == 3);
            System.nanoTime();

            while (keepAlive) {
                // Blocks until the buffer is filled; at 48000 Hz mono a buffer is 480 frames × 2
                // bytes = 960 bytes.
                int bytesRead = audioRecord.read(byteBuffer, byteBuffer.capacity());
                // Only full buffers reach native code; a short or negative read counts as an error
                // and the loop tries again.
                if (bytesRead == byteBuffer.capacity()) {
                    // Replace captured audio with silence while muted or in a call
                    if (microphoneMute || isInCall) {
                        ((Buffer) byteBuffer).clear();
                        // clear resets the position to 0, and the put then zeroes the whole
                        // capacity; native code reads by the cached address, so the position left
                        // afterward does not matter.
                        byteBuffer.put(emptyBytes);
                    }

                    // keepAlive is checked again because joinThread may have cleared it during the
                    // blocking read, and no data should be delivered once a stop has been
                    // requested.
                    if (keepAlive) {
                        nativeDataIsRecorded(bytesRead, nativeAudioRecord);
                    }
                } else {
                    String errorMessage = "AudioRecord.read failed: " + bytesRead;
                    Logging.e(TAG, errorMessage);
                    WebRtcAudioReport.ReportError("AudioRecord Read Failed", errorMessage);
                    // -3 is AudioRecord.ERROR_INVALID_OPERATION, which ends the loop; other errors
                    // keep it reading, and ReportError throttles the repeated reports.
                    if (bytesRead == -3) {
                        keepAlive = false;
                    }
                }
            }

            // Stops the recorder here, after the last read; release happens in stopRecording only
            // after this thread has finished.
            try {
                audioRecord.stop();
            } catch (IllegalStateException e) {
                String errorMessage = "AudioRecord.stop failed: " + e.getMessage();
                Logging.e(TAG, errorMessage);
                WebRtcAudioReport.ReportError("AudioRecord Stop Failed", errorMessage);
            }

        }

        /**
         * The caller blocks until the thread exits, which can take up to one blocking read; an
         * interrupted join is ignored and retried while the thread is still alive.
         */
        public void joinThread() {
            keepAlive = false;

            while (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                }
            }

        }
    }

    WebRtcAudioRecord(Context context, long nativeAudioRecord) {
        Logging.d(TAG, "ctor" + WebRtcAudioUtils.getThreadInfo());
        this.context = context;
        this.nativeAudioRecord = nativeAudioRecord;
        // create may return null, and every effects call below checks for that.
        effects = WebRtcAudioEffects.create();

        // Applies the current effects flag at once; initRecording applies it again before each
        // recording.
        resetBuiltInEffects();
    }

    /**
     * Sends the same flag to AEC, AGC and NS, and returns true only if all three calls succeed, so
     * it returns false whenever effects is null.
     */
    private boolean resetBuiltInEffects() {
        boolean aecResult = enableBuiltInAEC(buildInEffectsEnabled);
        boolean agcResult = enableBuiltInAGC(buildInEffectsEnabled);
        boolean nsResult = enableBuiltInNS(buildInEffectsEnabled);
        return aecResult && agcResult && nsResult;
    }

    /**
     * AEC, AGC and NS each return false without an effects object; otherwise the effects object's
     * own result is returned.
     */
    private boolean enableBuiltInAEC(boolean enable) {
        Logging.d(TAG, "enableBuiltInAEC(" + enable + ')');
        if (effects == null) {
            Logging.w(TAG, "Built-in AEC is not supported on this platform");
            return false;
        }
        return effects.setAEC(enable);
    }

    private boolean enableBuiltInAGC(boolean enable) {
        Logging.d(TAG, "enableBuiltInAGC(" + enable + ')');
        if (effects == null) {
            Logging.w(TAG, "Built-in AGC is not supported on this platform");
            return false;
        }
        return effects.setAGC(enable);
    }

    private boolean enableBuiltInNS(boolean enable) {
        Logging.d(TAG, "enableBuiltInNS(" + enable + ')');
        if (effects == null) {
            Logging.w(TAG, "Built-in NS is not supported on this platform");
            return false;
        }
        return effects.setNS(enable);
    }

    /**
     * Returns the number of frames in one 10 ms buffer, or a negative code: for 48000 Hz stereo,
     * bytesPerFrame = 2 × 2 = 4, framesPerBuffer = 480, and the buffer holds 1920 bytes.
     */
    @SuppressLint({"NewApi"})
    private int initRecording(int sampleRate, int channels, int audioSource) {
        Logging.d(TAG, "initRecording(sampleRate=" + sampleRate + ", channels=" + channels + ")");

        resetBuiltInEffects();
        if (!WebRtcAudioUtils.hasPermission(this.context, "android.permission.RECORD_AUDIO")) {
            /**
             * 如果用户关闭了应用权限是能检测到的，会返回AUDIO_RECORD_CODE_PERMISSION_DENIED
             */
            String errorMessage = "RECORD_AUDIO permission is missing";
            Logging.e(TAG, errorMessage);
            WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
            return AUDIO_RECORD_CODE_PERMISSION_DENIED;
        } else if (this.audioRecord != null) {
            String errorMessage = "InitRecording() called twice without StopRecording()";
            Logging.e(TAG, errorMessage);
            WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
            return AUDIO_RECORD_CODE_REPEAT_INIT;
        } else {
            // Any channel count other than 1 selects stereo, while bytesPerFrame still uses the
            // given count.
            int channelConfig = channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int bytesPerFrame = channels * (BITS_PER_SAMPLE / 8);
            int framesPerBuffer = sampleRate / BUFFERS_PER_SECOND;
            this.byteBuffer = ByteBuffer.allocateDirect(bytesPerFrame * framesPerBuffer);
            Logging.d(TAG, "byteBuffer.capacity: " + this.byteBuffer.capacity());

            this.emptyBytes = new byte[this.byteBuffer.capacity()];
            // Native code learns the new buffer's address here, and a new buffer is allocated on
            // each init, before the recorder exists.
            this.nativeCacheDirectBufferAddress(this.byteBuffer, this.nativeAudioRecord);
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // -1 and -2 are AudioRecord.ERROR and ERROR_BAD_VALUE, returned for unsupported
            // parameters.
            if (minBufferSize != -1 && minBufferSize != -2) {
                Logging.d(TAG, "AudioRecord.getMinBufferSize: " + minBufferSize);

                // With a minimum of 3840 bytes and a 1920-byte chunk, this gives max(7680, 1920) =
                // 7680.
                int bufferSizeInBytes = Math.max(BUFFER_SIZE_FACTOR * minBufferSize, this.byteBuffer.capacity());
                Logging.d(TAG, "bufferSizeInBytes: " + bufferSizeInBytes);

                try {
                    Logging.d(TAG, "Record in audioSource " + audioSource);
                    this.audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
                } catch (IllegalArgumentException e) {
                    String errorMessage = e.getMessage();
                    Logging.e(TAG, errorMessage);
                    WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
                    return -1;
                }

                if (this.audioRecord == null) {
                    String errorMessage = "Failed to create a new AudioRecord instance";
                    Logging.e(TAG, errorMessage);
                    WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
                    return -1;
                } else if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                    String errorMessage = "record state error " + audioRecord.getState();
                    Logging.e(TAG, errorMessage);
                    WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
                    audioRecord.release();
                    audioRecord = null;
                    return AUDIO_RECORD_CODE_IN_CALL;
                } else {
                    Logging.d(TAG, "AudioRecord " + "session ID: " + this.audioRecord.getAudioSessionId() + ", " + "audio format: " + this.audioRecord.getAudioFormat() + ", " + "channels: " + this.audioRecord.getChannelCount() + ", " + "sample rate: " + this.audioRecord.getSampleRate());

                    if (effects != null) {
                        // Attaches the built-in effects to this recorder's session.
                        effects.enable(audioRecord.getAudioSessionId());
                    }
                    return framesPerBuffer;
                }
            } else {
                String errorMessage = "AudioRecord.getMinBufferSize failed: " + minBufferSize;
                Logging.e(TAG, errorMessage);
                WebRtcAudioReport.ReportError("Init Recording Failed", errorMessage);
                return AUDIO_RECORD_CODE_PARAM_ERROR;
            }
        }
    }

    /**
     * Needs a prior successful initRecording and no running thread; either violation throws
     * AssertionError.
     */
    private int startRecording() {
        int startResult;

        Logging.d(TAG, "startRecording");
        assertTrue(this.audioRecord != null);
        assertTrue(this.audioThread == null);
        // A recorder that is already not stopped before start suggests another user of the
        // microphone.
        boolean isRecordingBeforeStart = audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED;
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            String errorMessage = "AudioRecord.startRecording exception: " + e.getMessage();
            Logging.e("JavaWebRtcAudioRecord", errorMessage);
            WebRtcAudioReport.ReportError("Start Recording Failed", errorMessage);
            startResult = AUDIO_RECORD_CODE_DEVICE_OCCUPIED;
            return startResult;
        }
        // If the recorder was active before the start, or the start did not reach the recording
        // state, the one-time device report is sent with is_other_use_mic set to 1.
        if ((isRecordingBeforeStart ||
                audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) &&
                isFirstRecord) {
            isFirstRecord = false;
            reportDeviceInfo(true);
        }
        // The state stays short of RECORDSTATE_RECORDING, without an exception, when the device
        // cannot be captured, and the method returns the occupied code.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            String errorMessage = "AudioRecord.startRecording failed";
            Logging.e(TAG, errorMessage);
            WebRtcAudioReport.ReportError("Start Recording Failed", errorMessage);
            return AUDIO_RECORD_CODE_DEVICE_OCCUPIED;
        } else {
            // A clean first start sends the one-time report with is_other_use_mic set to 0.
            if (isFirstRecord) {
                isFirstRecord = false;
                reportDeviceInfo(false);
            }
            this.audioThread = new AudioRecordThread("AudioRecordJavaThread");
            this.audioThread.start();
            return AUDIO_RECORD_CODE_SUC;
        }
    }

    /**
     * Throws AssertionError unless startRecording succeeded. The thread is joined before release
     * so that no read or stop can touch a released recorder; clearing audioRecord lets the next
     * initRecording pass its repeat check.
     */
    private boolean stopRecording() {
        Logging.d(TAG, "stopRecording");
        assertTrue(this.audioThread != null);
        this.audioThread.joinThread();
        this.audioThread = null;
        if (effects != null) {
            effects.release();
        }

        this.audioRecord.release();
        this.audioRecord = null;
        return true;
    }

    /**
     * Throws whether or not JVM assertions are enabled, unlike the assert keyword.
     */
    private static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    private native void nativeGetMusicData(int bytes, long nativeAudioRecord);

    private native void nativeCacheMusicBufferAddress(ByteBuffer byteBuffer, long nativeAudioRecord);

    private native void nativeSetMusicDataParams(int sampleRate, int channels, int musicVolume, long nativeAudioRecord);

    /**
     * Volume is passed as a whole percentage with truncation, so 0.755 becomes 75; registering
     * makes the music manager call the three handler methods below.
     */
    public void enableMusic(boolean enable) {
        Logging.d(TAG, "enableMusic " + enable);

        if (enable) { // start music capture
            float vol = CCMiniMusicManager.getMusicManager(context).getMusicVolume();
            int sampleRate = CCMiniMusicManager.getMusicManager(context).getSampleRate();
            int channels = CCMiniMusicManager.getMusicManager(context).getChannels();
            this.nativeSetMusicDataParams(sampleRate, channels, (int) (100 * vol), this.nativeAudioRecord);
            CCMiniMusicManager.getMusicManager(context).registerMusicDataHandler(this);
        } else {
            CCMiniMusicManager.getMusicManager(context).unregisterMusicDataHandler(this);
        }
    }

    public void onMusicStart(int sampleRate, int channels) {
        float vol = CCMiniMusicManager.getMusicManager(context).getMusicVolume();
        this.nativeSetMusicDataParams(sampleRate, channels, (int) (100 * vol), this.nativeAudioRecord);
    }

    /**
     * Replaces the buffer when its capacity is at most bufferSize, allocating twice that size
     * (4096 gives 8192) and re-caching the address. The whole decodeData array is copied, so its
     * length must fit the capacity; bufferSize tells native code how many bytes to take.
     */
    public void onMusicData(byte[] decodeData, int bufferSize) {
        // alloc music buffer size if needed
        if (this.musicBuffer == null || this.musicBuffer.capacity() <= bufferSize) {
            this.musicBuffer = ByteBuffer.allocateDirect(bufferSize * 2);
            this.nativeCacheMusicBufferAddress(this.musicBuffer, this.nativeAudioRecord);
        }

        ((Buffer) musicBuffer).clear();
        musicBuffer.put(decodeData);

        this.nativeGetMusicData(bufferSize, this.nativeAudioRecord);
    }

    /**
     * Resends the current format with the new volume, scaled the same way as in enableMusic.
     */
    public void onVolumeChange(float volume) {
        int sampleRate = CCMiniMusicManager.getMusicManager(context).getSampleRate();
        int channels = CCMiniMusicManager.getMusicManager(context).getChannels();
        this.nativeSetMusicDataParams(sampleRate, channels, (int) (100 * volume), this.nativeAudioRecord);
    }

    /**
     * Does nothing when the flag is unchanged; otherwise it applies the flag to all three effects
     * at once.
     */
    public void enableBuildInEffects(boolean enabled) {
        if (buildInEffectsEnabled != enabled) {
            buildInEffectsEnabled = enabled;
            resetBuiltInEffects();
        }
    }


    /**
     * Builds one JSON snapshot of the audio state and reports it; any exception is logged and
     * never reaches startRecording.
     */
    private void reportDeviceInfo(boolean isOtherUseMic) {
        try {
            JSONObject json = new JSONObject();

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                String mode = "";
                // The case values are the AudioManager MODE_* constants; an unlisted mode is
                // reported as an empty string.
                switch (audioManager.getMode()) {
                    case -2:
                        mode = "MODE_INVALID";
                        break;
                    case -1:
                        mode = "MODE_CURRENT";
                        break;
                    case 0:
                        mode = "MODE_NORMAL";
                        break;
                    case 1:
                        mode = "MODE_RINGTONE";
                        break;
                    case 2:
                        mode = "MODE_IN_CALL";
                        break;
                    case 3:
                        mode = "MODE_IN_COMMUNICATION";
                        break;
                    case 4:
                        mode = "MODE_CALL_SCREENING";
                        break;
                }
                json.put("audiomanager_mode", mode);
                json.put("music_volume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                json.put("call_volume", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
                json.put("is_wired_headset", audioManager.isWiredHeadsetOn() ? 1 : 0);
                json.put("is_bluetooth_sco", audioManager.isBluetoothScoOn() ? 1 : 0);
            }

            // Bluetooth has its own try so that an error there still lets the rest of the snapshot
            // be reported.
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    json.put("is_bluetooth_headset", bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothHeadset.STATE_CONNECTED ? 1 : 0);
                }
            } catch (Exception e) {
                Logging.e(TAG, "Bluetooth adapter error" + e.getMessage());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getRoutedDevice needs API 23 and a live recorder, which holds because the only
                // caller is startRecording.
                AudioDeviceInfo deviceInfo = audioRecord.getRoutedDevice();
                if (deviceInfo != null) {
                    json.put("input_device_name", String.valueOf(deviceInfo.getProductName()));
                    json.put("input_device_type", deviceInfo.getType());
                }
                json.put("output_device", String.valueOf(WebRtcAudioReport.outputDeviceName));
                json.put("output_device_type", WebRtcAudioReport.outputDeviceType);
            }

            json.put("is_other_use_mic", isOtherUseMic ? 1 : 0);
            json.put("has_record_permission", WebRtcAudioUtils.hasPermission(this.context, "android.permission.RECORD_AUDIO") ? 1 : 0);

            json.put("is_aec_supported", WebRtcAudioEffects.isAcousticEchoCancelerSupported() ? 1 : 0);
            json.put("is_agc_supported", WebRtcAudioEffects.isAutomaticGainControlSupported() ? 1 : 0);
            json.put("is_ns_supported", WebRtcAudioEffects.isNoiseSuppressorSupported() ? 1 : 0);

            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null) {
                json.put("target_sdk_version", applicationInfo.targetSdkVersion);
            }
            WebRtcAudioReport.Report("Android Device Info", json.toString());
        } catch (Exception e) {
            Logging.e(TAG, "report json error" + e.getMessage());
        }
    }
}
