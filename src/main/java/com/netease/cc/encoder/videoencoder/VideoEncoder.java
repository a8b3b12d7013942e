/*
 * Encodes GL-rendered frames to H.264 ("video/avc") with an asynchronous MediaCodec whose input is
 * a Surface wrapped in an EGL core. startEncoder builds the codec, creates the EGL core on its
 * input surface with a shared context, and records a start time. Each encodeFrame stamps the
 * current frame, swaps it into the codec and queues its timestamp. The output callback passes the
 * first or codec-config output to RecordLib as SPS/PPS and each later output as a frame timed from
 * that queue. stopEncoder releases everything and resets the timestamp state, and a static helper
 * probes and caches encoder-supported resolutions.
 */
package com.netease.cc.encoder.videoencoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Range;
import android.view.Surface;

import com.netease.cc.RecordConfig;
import com.netease.cc.neglcore.NEglCore;
import com.netease.cc.recordlib.RecordLib;
import com.netease.cc.utils.CCLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@TargetApi(21)
public class VideoEncoder extends MediaCodec.Callback {

    private static String TAG = "VEnc";

    private MediaCodec codec = null;
    private RecordConfig recordConfig;
    private NEglCore eglCore = null;
    private Surface inputSurface = null;
    /**
     * Base for frame timestamps, read from the elapsed-realtime clock at start so the first frames
     * get times near zero.
     */
    private long startTimeNanos;
    /**
     * True until the first output after each start. stopEncoder sets it again, so the next
     * session's first output is also taken as SPS/PPS.
     */
    private boolean awaitingSpsPps = true;
    private boolean keyFramePending = false;
    /**
     * Despite the name, entries are in microseconds (nanoseconds / 1000), one per swapped frame,
     * and onOutputBufferAvailable removes them oldest first. That method also locks the list so
     * its empty check and its remove happen together.
     */
    private List<Long> pendingTimestampsMs = Collections.synchronizedList(new ArrayList<Long>());
    /**
     * The last timestamp handed to RecordLib, in microseconds; stopEncoder resets it to 0.
     */
    private long lastPtsUs = 0;
    private boolean keyFrameRequested = false;
    /**
     * Static, so results are shared by all instances. Keys have the form "width_height", and only
     * non-null, even-sized answers are stored.
     */
    private static HashMap<String, int[]> resolutionCache = new HashMap<>();

    public VideoEncoder(RecordConfig conf) {
        recordConfig = conf;
    }

    /**
     * Returns 0, or -1 if codec setup or EGL creation throws. A zero shareContext falls back to
     * the RecordConfig's shared context handle, or stays 0 when the config has none. If a codec
     * from an earlier call still exists, configureCodec keeps it and its settings.
     */
    public int startEncoder(int width, int height, int fps, int vbrBps, int keyFrameInterval,
                            long shareContext) {
        int ret = 0;
        try {
            configureCodec(width, height, fps, vbrBps, keyFrameInterval);
            long sharedHandle = shareContext;
            if (shareContext == 0) {
                if (recordConfig.getSharedContext() != null) {
                    sharedHandle = recordConfig.getSharedContext().getNativeHandle();
                }
            }
            eglCore = new NEglCore(inputSurface, sharedHandle, 1);
            makeCurrent();
            startTimeNanos = SystemClock.elapsedRealtimeNanos();
            CCLogger.info(TAG, "VideoEncoder start. shared context " + sharedHandle);
        } catch (Exception e) {
            ret = -1;
            CCLogger.info(TAG, "VideoEncoder start exception " + e.toString());
        }
        return ret;
    }

    public void encodeFrame() {
        if (null != eglCore) {
            // Example: 40 ms after start this is 40,000,000 ns; the queue receives 40,000 µs and
            // the EGL surface gets the nanosecond value.
            long timeStampNs = SystemClock.elapsedRealtimeNanos() - startTimeNanos;
            pendingTimestampsMs.add(timeStampNs / 1000);
            eglCore.setPresentationTime(timeStampNs);
            eglCore.swapBuffers();
        }

        // The flag is cleared only when setParameters succeeds, so after a CodecException the
        // request is retried on the next frame.
        if (keyFrameRequested) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            try {
                codec.setParameters(bundle);
                keyFrameRequested = false;
                CCLogger.info(TAG, "[KeyFrame] Req Key Frame");
            } catch (MediaCodec.CodecException ce) {
                CCLogger.error(TAG, "MediaCodec SetParameters SYNC_FRAME Failed: "
                        + ce.getDiagnosticInfo());
            }
        }
    }

    public void makeCurrent() {
        eglCore.makeCurrent();
    }

    /**
     * Only sets a flag; the codec receives the request on the next encodeFrame.
     */
    public void requestKeyFrame() {
        keyFrameRequested = true;
    }

    /**
     * Before API 21, returns the input unchanged and uncached. Otherwise it returns a cached
     * answer, or tries a real encoder at the requested size and, if that starts, uses the size
     * with odd dimensions decremented (1281x721 becomes 1280x720). Failing that, the first AVC
     * encoder whose capabilities can be read decides: a size within its ranges is kept, and a size
     * over a maximum is scaled down. Returns null, uncached, when no encoder gives an answer.
     */
    public static int[] CheckSupportedRes(int width, int height) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new int[]{width, height};
        }
        final String MIME_TYPE = "video/avc";
        int[] resolutions = null;
        String key = String.format(Locale.US, "%d_%d", width, height);
        if (resolutionCache.containsKey(key)) {
            return resolutionCache.get(key);
        }
        if (probeEncoder(width, height)) {
            int[] res = {width, height};
            if (res[0] % 2 != 0) {
                res[0]--;
            }
            if (res[1] % 2 != 0) {
                res[1]--;
            }
            resolutionCache.put(key, res);
            return res;
        }
        MediaCodecInfo[] codecInfos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (int index = 0; index < codecInfos.length; index++) {
            MediaCodecInfo codecInfo = codecInfos[index];
            Set<String> supportedTypes =
                    new HashSet<>(Arrays.asList(codecInfo.getSupportedTypes()));
            boolean isSupportedType = (codecInfo.isEncoder() &&
                    supportedTypes.contains(MIME_TYPE));
            if (!isSupportedType) {
                continue;
            }
            // A failure reading one encoder's capabilities is printed, and the scan moves on to
            // the next encoder.
            try {
                MediaCodecInfo.CodecCapabilities codecCapabilities =
                        codecInfo.getCapabilitiesForType(MIME_TYPE);
                MediaCodecInfo.VideoCapabilities videoCapabilities =
                        codecCapabilities.getVideoCapabilities();
                Range<Integer> widths = videoCapabilities.getSupportedWidths();
                Range<Integer> heights = videoCapabilities.getSupportedHeights();
                CCLogger.info(TAG, String.format(Locale.US, "CheckSupportedRes:%s MIMEType:%s " +
                                "Width:%s, Height:%s", codecInfo.getName(), MIME_TYPE,
                        widths.toString(), heights.toString()));
                // Only exceeding a maximum triggers scaling; a size below a minimum passes through
                // unchanged.
                boolean isWidthSupported = widths.contains(width);
                boolean isHeightSupported = heights.contains(height);
                if (isWidthSupported && isHeightSupported) {
                    resolutions = new int[]{width, height};
                    break;
                }
                int maxWidth = widths.getUpper();
                int maxHeight = heights.getUpper();
                float widthHeightRatio = (float) width / height;

                int w = width;
                int h = height;
                // Scales to fit the maxima while keeping the aspect ratio, fitting the width first
                // for landscape and the height first otherwise. With maxima of 1920x1088,
                // 1920x1200 (ratio 1.6) first gets h = 1200, which is over 1088, so w = round(1088
                // × 1.6) = 1741 and h = 1088, later made even as 1740x1088. A portrait 1080x2400
                // gives w = round(1088 × 0.45) = 490 and h = 1088.
                if (w > maxWidth || h > maxHeight) {
                    if (w > h) {
                        h = Math.round((float) maxWidth / widthHeightRatio);
                        if (h <= maxHeight) {
                            w = maxWidth;
                        } else {
                            w = Math.round(maxHeight * widthHeightRatio);
                            h = maxHeight;
                        }
                    } else {
                        w = Math.round(maxHeight * widthHeightRatio);
                        if (w <= maxWidth) {
                            h = maxHeight;
                        } else {
                            w = maxWidth;
                            h = Math.round((float) maxWidth / widthHeightRatio);
                        }
                    }
                }
                CCLogger.info(TAG, String.format(Locale.US, "CheckSupportedRes:%s MIMEType:%s Adjusted Width:%d," +
                                " Adjusted Height:%d", codecInfo.getName(), MIME_TYPE, w, h));
                resolutions = new int[]{w, h};
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null != resolutions) {
            if (resolutions[0] % 2 != 0) {
                resolutions[0]--;
            }
            if (resolutions[1] % 2 != 0) {
                resolutions[1]--;
            }
            resolutionCache.put(key, resolutions);
        }
        return resolutions;
    }

    /**
     * Configures and starts a throwaway AVC encoder at the given size, with fixed 1 Mbit/s CBR, 15
     * fps and a 1-second key-frame interval; it returns true only if start does not throw. The
     * finally block stops and releases the encoder, each step in its own try, so a failed stop
     * still leads to a release.
     */
    private static boolean probeEncoder(int videoWidth, int videoHeight) {
        boolean isCodecSupported = false;
        MediaCodec codec = null;
        try {
            final String VIDEO_MIME_TYPE = "video/avc";
            MediaFormat mediaFormat =
                    MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, videoWidth, videoHeight);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities
                    .COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * 1024);
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities
                    .BITRATE_MODE_CBR);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                mediaFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            } else {
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            }
            CCLogger.info(TAG, String.format(Locale.US, "CheckEncoder Width-%d Height-%d Fps-%d Vbr-%d",
                    videoWidth, videoHeight, 15, 1024 * 1024));
            CCLogger.info(TAG, "Keyframe interval " + 1);
            CCLogger.info(TAG, "Video Format " + mediaFormat);
            codec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            isCodecSupported = true;
        } catch (Throwable throwable) {
            CCLogger.error(TAG, "CheckEncoder Start Exception " + throwable.toString());
        } finally {
            if (null != codec) {
                try {
                    codec.stop();
                } catch (Throwable throwable) {
                    CCLogger.error(TAG, "CheckEncoder Stop Exception " + throwable.toString());
                }
            }
            if (null != codec) {
                try {
                    codec.release();
                } catch (Throwable throwable) {
                    CCLogger.error(TAG, "CheckEncoder Stop Exception " + throwable.toString());
                }
            }
        }
        CCLogger.info(TAG, String.format(Locale.US, "checkEncoder MIMEType:%s Width:%d, Height:%d is %s",
                "video/avc", videoWidth, videoHeight, isCodecSupported?"OK":"Not OK"));
        return isCodecSupported;
    }

    @Override
    public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
        CCLogger.info(TAG, "onInputBufferAvailable " + i);
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec mediaCodec, int i,
                                        MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer buffer = codec.getOutputBuffer(i);
        // The first output after a start, and any output flagged as codec config, goes to
        // RecordLib as SPS/PPS rather than as a frame.
        if (awaitingSpsPps || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            awaitingSpsPps = false;
            int ret = RecordLib.initVideoSpsPps(buffer, bufferInfo.offset, bufferInfo.size);
            CCLogger.info(TAG, "Init SPS PPS Buffer " + (ret == 0 ? "Suc" : ("Fail " + ret)));
        } else {
            // A queued timestamp replaces the codec's when one is available; with an empty queue
            // the codec's own presentation time is used.
            long pts = bufferInfo.presentationTimeUs;
            synchronized (pendingTimestampsMs) {
                if (!pendingTimestampsMs.isEmpty()) {
                    pts = pendingTimestampsMs.remove(0);
                }
            }
            // Keeps timestamps from going backwards: a value below the previous one becomes the
            // previous one plus 1000 µs. For example, a previous value of 40,000 and a queued
            // value of 33,000 give 41,000.
            if (pts < lastPtsUs) {
                pts = lastPtsUs + 1000;
            }

            // Step 1 ms past the previous timestamp when the queued one is ahead of the encoder's
            if (bufferInfo.presentationTimeUs < pts) {
                pts = lastPtsUs + 1000;
            }
            lastPtsUs = pts;

            boolean isKeyframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
            if (keyFramePending && isKeyframe) {
                keyFramePending = false;
                CCLogger.info(TAG, "Get Key Frame " + bufferInfo.presentationTimeUs + " " + pts);
            }
            // Both the codec's timestamp and the adjusted one are passed in milliseconds, so
            // 41,000 µs becomes 41.
            RecordLib.addVideoFrame(buffer, bufferInfo.offset, bufferInfo.size,
                    bufferInfo.presentationTimeUs / 1000, pts / 1000,
                    (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
        }
        // Every output buffer, whether config or frame, is returned to the codec here; the codec
        // can reuse only buffers that have been released.
        codec.releaseOutputBuffer(i, false);
    }

    @Override
    public void onError(MediaCodec mediaCodec,
                        MediaCodec.CodecException e) {

    }

    @Override
    public void onOutputFormatChanged(MediaCodec mediaCodec,
                                      MediaFormat mediaFormat) {
    }

    /**
     * Always returns 0. An IllegalStateException from stop is logged and release still runs; any
     * other failure is logged and skips the remaining steps. Resetting awaitingSpsPps, lastPtsUs
     * and the timestamp queue lets a later startEncoder begin fresh, and a second call finds each
     * resource already null.
     */
    public int stopEncoder() {
        try {
            if (codec != null) {
                try {
                    codec.stop();
                } catch (IllegalStateException e) {
                    CCLogger.error("[CCR]", "catch IllegalStateException when stop encoder.");
                    e.printStackTrace();
                }
                codec.release();
                codec = null;
            }
            awaitingSpsPps = true;
            lastPtsUs = 0;
            pendingTimestampsMs.clear();
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }
            CCLogger.info(TAG, "Video Encoder Stopped");
        }catch (Throwable e){
            CCLogger.error(TAG, "Video Encoder Stop Exception:" + e.toString());
        }
        return 0;
    }

    /**
     * Does nothing while a codec exists. Otherwise it builds a surface-input AVC format at the
     * given CBR bitrate and frame rate. A negative key-frame interval becomes 1, and 0 requests
     * that every frame be a key frame. Before API 25 the interval is truncated to an int, so 2.7
     * becomes 2.
     */
    private void configureCodec(int width, int height, int fps, int vbrBps, float
            keyFrameInterval) throws IOException {
        if (null == codec) {
            final String VIDEO_MIME_TYPE = "video/avc";

            MediaFormat mediaFormat =
                    MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities
                    .COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, vbrBps);
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities
                    .BITRATE_MODE_CBR);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                mediaFormat.setFloat(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval>=0?keyFrameInterval:1);
            } else {
                int i_frame_interval = (int) keyFrameInterval;
                mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
                        i_frame_interval >= 0 ? i_frame_interval : 1);
            }
            CCLogger.info(TAG, String.format(Locale.US, "Width-%d Height-%d Fps-%d Vbr-%d",
                    width, height, fps, vbrBps));
            CCLogger.info(TAG, "Keyframe interval " + keyFrameInterval);
            CCLogger.info(TAG, "Video Format " + mediaFormat);
            codec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
            // MediaCodec requires the callback to be set before configure for asynchronous mode,
            // and the input surface to be created after configure and before start.
            codec.setCallback(this);
            codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
        }
    }
}
