/*
 * Java entry point for the recording SDK that forwards each call to the native RecordLib.
 * ccGameRecordInit must succeed first: it stores the event callback, builds a deviceInfo JSON from
 * Build fields and a SHA-1 derived id, and merges it into the caller's JSON. On a zero result it
 * flips the atomic state to ready. Capture, record, voice push and command calls go straight to
 * RecordLib without checking that state, and ccGameRecordUnInit resets it to idle so init can run
 * again.
 */
package com.netease.cc;

import android.os.Build;

import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.EventCallback;
import com.netease.cc.utils.CCLogger;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CCRecord implements ICCRecord {
    private static final String TAG = "CCRecord";
    /**
     * Only init reads it, to skip repeated setup; uninit sets it back to idle.
     */
    private AtomicInteger state = new AtomicInteger(stateIdle);
    private static int stateIdle = 0;
    private static int stateReady = 1;
    private static int sdkVersion = 20001;

    /**
     * The 40-character SHA-1 hex string is cut into groups of 8-4-4-4-20, so the id looks like a
     * UUID with a 20-character final group.
     */
    private String generateDeviceId() {
        String combinedId = Build.ID + Build.MODEL + Build.HOST;
        String deviceId = sha1Hex(combinedId);
        return deviceId.substring(0, 8) + "-"
                + deviceId.substring(8, 12) + "-"
                + deviceId.substring(12, 16) + "-"
                + deviceId.substring(16, 20) + "-"
                + deviceId.substring(20);
    }

    public CCRecord() { }

    @Override
    public int ccGameRecordInit(String arguments, ICCRecord.CCGameRecordCallback callback) {
        // A second init after a success returns 0 at once and keeps the earlier callback, because
        // the assignment below is never reached.
        if (state.get() == stateReady) {
            return 0;
        }
        int retCode = -1001;
        EventCallback.recordCallback = callback;
        try {
            CCLogger.setLogLevel(1);

            String deviceId = generateDeviceId();
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("system", "android");
            deviceInfo.put("sys_version", Build.VERSION.RELEASE);
            deviceInfo.put("device", Build.MODEL);
            deviceInfo.put("device_id", deviceId);
            deviceInfo.put("mac", "-2");
            deviceInfo.put("sdk_version", String.valueOf(sdkVersion));
            deviceInfo.put("sdk_build", String.valueOf(sdkVersion));
            deviceInfo.put("client_no", deviceId);

            // arguments must be a JSON object; a parse error, like any other throwable in this
            // block, is logged and returns -1001.
            JSONObject argJson = new JSONObject(arguments);
            argJson.put("deviceInfo", deviceInfo);

            retCode = RecordLib.Init(argJson.toString());
            if (retCode == 0) {
                state.set(stateReady);
                CCLogger.d(TAG, "CCGameRecordInit Success, SDK Version is " + sdkVersion);
            } else {
                CCLogger.e(TAG, "CCGameRecordInit Failed " + retCode);
            }
        } catch (Throwable throwable) {
            CCLogger.e(TAG, throwable.toString());
            return -1001;
        }
        return retCode;
    }

    @Override
    public int ccGameRecordStartCapture(String jsonParam, RecordConfig config) {
        // A null config becomes the builder default: no projection, texture -1 and no Vulkan
        // source.
        if (config == null) {
            CCLogger.d(TAG, "RecordConfig need by java is null, Create default config");
            config = new RecordConfig.Builder().build();
        }
        return RecordLib.StartCapture(jsonParam, config);
    }

    @Override
    public int ccGameRecordStartRecord(String jsonParam) {
        CCLogger.d(TAG, "ccGameRecordStartRecord: jsonParam:" + jsonParam);
        return RecordLib.StartRecord(jsonParam);
    }

    @Override
    public void ccGameRecordStop(Constants.GameRecordType recordType) {
        RecordLib.StopRecord(recordType.getValue());
    }

    @Override
    public void ccGameRecordUnInit() {
        state.set(stateIdle);
        RecordLib.UnInitRecord();
        CCLogger.d(TAG, "ccGameRecordUnInit Success");
    }

    @Override
    public void ccGameRecordPushGameVoice(ByteBuffer data, int length) {
        // This overload passes zero for sample rate, channel and sample format.
        RecordLib.PushGameVoice(data, length, 0, 0, 0);
    }

    @Override
    public void ccGameRecordPushGameVoice(byte[] data, int length) {
        // The whole array is copied into a direct buffer, which native code can address; length is
        // passed on separately and is not checked against data.length.
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        ccGameRecordPushGameVoice(buffer, length);
    }

    @Override
    public void ccGameRecordPushGameVoice(ByteBuffer data, int length, int sampleRate, int channel, int sampleFmt) {
        RecordLib.PushGameVoice(data, length, sampleRate, channel, sampleFmt);
    }

    @Override
    public void ccGameRecordPushGameVoice(byte[] data, int length, int sampleRate, int channel, int sampleFmt) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        ccGameRecordPushGameVoice(buffer, length, sampleRate, channel, sampleFmt);
    }

    @Override
    public int ccGameRecordExecuteCommand(String jsonStr) {
        CCLogger.d(TAG, "ccGameRecordExecuteCommand- " + jsonStr);
        return RecordLib.Command(jsonStr);
    }

    public int getVersion() {
        return sdkVersion;
    }

    /**
     * Returns the hex digest of content's bytes in the platform default charset, or null if SHA-1
     * is unavailable.
     */
    private String sha1Hex(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hashBytes = digest.digest(content.getBytes());
            StringBuilder builder = new StringBuilder();
            for (byte b : hashBytes) {
                // %02x gives two lowercase digits per byte, so the 20-byte digest becomes 40
                // characters.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
