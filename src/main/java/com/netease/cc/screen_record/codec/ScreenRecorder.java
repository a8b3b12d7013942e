/*
 * Records the screen, with optional encoded audio, into an MP4 file. It either muxes encoder
 * output as it arrives or keeps a rolling in-memory window that is muxed when recording stops.
 * start() launches a worker HandlerThread and posts MSG_START, whose record() creates the muxer
 * (outside cache mode), installs the encoder callbacks and starts capture through
 * ScreenRecorderMgr. Encoder output goes to muxVideo/muxAudio, which queue buffers until
 * startMuxerIfReady has the formats, or to cacheVideo/cacheAudio, which copy and trim under
 * mCacheBuffer. quit(), an EOS buffer or an error posts a stop that the worker turns into
 * stopEncoders, EOS, cache muxing, release and onStop.
 */
package com.netease.cc.screen_record.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.screen_record.codec.log.CCLog;
import com.netease.cc.screen_record.codec.screencapture.EGLRender;
import com.netease.cc.screen_record.codec.screencapture.ScreenRecorderMgr;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import static android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM;
import static android.media.MediaCodec.BUFFER_FLAG_KEY_FRAME;
import static android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4;

/** *
 * Screen Recorder
 * Synthesize the mic audio input and the video recording
 * Stop Recording:
 * one way -- call the quit() explicitly
 * another way -- automatically stops when internal error occurs,
 * meanwhile the callback with user is made via
 * the Callback interface's onStop()
 */

public class ScreenRecorder {

    private static final String TAG = "[CCR]";
    /**
     * Marks a track that has not been added to the muxer. Tracks return to this value after EOS or
     * release, and while a track holds it, muxVideo/muxAudio queue buffers instead of writing
     * them.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Carried in arg1 of MSG_STOP when the stop was caused by an EOS-flagged buffer, so the
     * handler does not write a second EOS.
     */
    private static final int STOP_WITH_EOS = 1;

    /**
     * Message codes for CallbackHandler on the worker thread. When record() throws, MSG_START
     * falls through into the MSG_ERROR/MSG_STOP branch.
     */
    private static final int MSG_START = 0;
    private static final int MSG_STOP = 1;
    private static final int MSG_ERROR = 2;
    private static final int MSG_COVER_RESULT = 3;

    private int mWidth;
    private int mHeight;
    /**
     * Falls back to 20 in the constructor when the config gives zero or less.
     */
    private int mFps;
    /**
     * Also the divisor for GopDurationUs in the cache trimming code: GopDurationUs = 1_000_000 /
     * mFrameInterval microseconds, so a value of 2 gives 500_000.
     */
    private float mFrameInterval;

    /**
     * Zero means the offset is unset. The first non-zero presentation time seen becomes the
     * offset, and later times are shifted by it. Audio and video keep separate offsets.
     */
    private long mAudioPtsOffset;
    private long mVideoPtsOffset;

    private VideoEncoder mVideoEncoder;
    private MicRecorder mAudioEncoder;
    private MediaMuxer mMuxer;
    /**
     * Set once a muxer track set has been started. release() reads it to decide whether mMuxer
     * needs stop() and release().
     */
    private boolean mMuxerStarted = false;

    private MediaFormat mVideoOutputFormat = null;
    private MediaFormat mAudioOutputFormat = null;
    private int mVideoTrackIndex = INVALID_INDEX;
    private int mAudioTrackIndex = INVALID_INDEX;

    /**
     * Set by quit(). Once it is true, record() throws instead of starting, so a MSG_START still
     * queued behind quit() does not begin capture.
     */
    private AtomicBoolean mForceQuit = new AtomicBoolean(false);
    /**
     * True from record() until stopEncoders(). It gates the muxing and caching paths, and quit()
     * uses it to choose between releasing directly and posting a stop.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    private VirtualDisplay mVirtualDisplay;
    private String mDstPath;

    private MediaProjection mMediaProjection;
    /**
     * Registered in record() with mHandler, so a projection stopped from elsewhere reaches quit()
     * on the worker thread.
     */
    private MediaProjection.Callback mProjectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            CCLog.i(TAG, "projection callback onStop(interrupted by others)");
            quit();
        }
    };

    // The object of callback with users
    private Callback mCallback;
    // The handler to handle messages from user thread and codec thread to mux thread
    private CallbackHandler mHandler;
    /**
     * Worker thread whose looper runs CallbackHandler. start() refuses to run while it is
     * non-null, and release() quits it and clears it.
     */
    private HandlerThread mWorker;

    // Messages cache before muxer is started
    private LinkedList<Integer> mPendingVideoEncoderBufferIndices = new LinkedList<>();
    /**
     * Each index list pairs by position with the BufferInfo list of the same track.
     * startMuxerIfReady polls both in lockstep, so entries must always be appended together.
     */
    private LinkedList<Integer> mPendingAudioEncoderBufferIndices = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> mPendingAudioEncoderBufferInfos = new LinkedList<>();
    private LinkedList<MediaCodec.BufferInfo> mPendingVideoEncoderBufferInfos = new LinkedList<>();

    /**
     * Heap copies of encoded samples kept in cache mode, oldest first. They are guarded by
     * mCacheBuffer and trimmed to about mCacheRecordDuration seconds, starting at a video key
     * frame.
     */
    private LinkedList<CacheBufferInfo> mCacheAudioEncoderBufferInfos = new LinkedList<>();
    private LinkedList<CacheBufferInfo> mCacheVideoEncoderBufferInfos = new LinkedList<>();

    private ScreenRecorderMgr mScreenRecorderMgr = null;
    // cache video record
    private Boolean mIsRecordCache = false;
    /**
     * Seconds the cache keeps, read from the same "cache_record_mode" value that enables cache
     * mode. It is multiplied by 1000 * 1000 wherever it is compared with microsecond spans.
     */
    private int mCacheRecordDuration = -1;
    /**
     * When false, record() skips the projection null check and callback registration, and
     * release() neither unregisters nor stops the projection.
     */
    private boolean mIsMediaProjection = true;
    /**
     * Lock for both cache lists. The encoder callbacks hold it while caching, the handler holds it
     * around muxCachingRecord, and release() holds it while clearing.
     */
    final Object mCacheBuffer = new Object();

    /** *
     * The interface of callback that is used to communicate with user
     */
    public interface Callback {
        /**
         * Called on the worker thread after record() returns without throwing.
         */
        void onStart();

        /**
         * Called from writeSampleData with the rebased time of each non-empty, non-EOS sample in
         * direct mode; cache mode does not call it.
         */
        void onRecording(long presentationTimeUs);

        /**
         * Receives null after a normal stop and the exception carried by an error message. It gets
         * a generic exception when muxing the cache fails. quit() before recording also calls it,
         * with null, on the caller's thread.
         */
        void onStop(Throwable error);

        /**
         * Used for the cover result, with a JSON object holding a "path" string.
         */
        void onEvent(int event, JSONObject jsonObject);
    }

    /**
     * Forwards to the audio encoder; does nothing when audio is disabled, was dropped after a
     * microphone failure, or was released.
     */
    public void setGameVoiceBuffer(GameVoiceBuffer gameVoiceObj) {
        if (mAudioEncoder != null) {
            mAudioEncoder.setGameVoiceObj(gameVoiceObj);
        }
    }

    public void enableAudioPlaybackCapture(boolean enable) {
        if (mAudioEncoder != null) {
            mAudioEncoder.enableAudioPlaybackCapture(enable);
        }
    }

    /** *
     *
     * @param videoConfig       The configuration for video
     * @param audioConfig       The configuration for audio
     * @param srcWidth          Srceen width, considering the rotation
     * @param srcHeight         Srceen height, considering the rotation
     * @param renderParam       Render parameter passed on to the ScreenRecorderMgr
     * @param recordRect        The region to record
     * @param projection        The MediaProjection for recording
     * @param dstFile           The path where the video will saved to
     * @param jsonObject        Extra options, also read for the cache record mode
     */
    public ScreenRecorder(VideoEncodeConfig videoConfig, AudioEncodeConfig audioConfig,
                          int srcWidth, int srcHeight, int renderParam, RectF recordRect,
                          MediaProjection projection, String dstFile, JSONObject jsonObject,
                          boolean needToAdjustResOrientation, boolean shouldFlipWidthAxis) {
        // The output size comes from the encoder config, while srcWidth/srcHeight go only to the
        // capture pipeline.
        mWidth = videoConfig.width;
        mHeight = videoConfig.height;
        mMediaProjection = projection;
        mDstPath = dstFile;
        mFps = videoConfig.getFps() <= 0 ? 20 : videoConfig.getFps();
        mFrameInterval = videoConfig.getIFrameInterval();
        int bitRate = videoConfig.getBitrate();
        CCLog.d(TAG, "========screen recorder fps " + mFps + " interval " + mFrameInterval + "=======");

        // The capture pipeline is built here and feeds frames to the video encoder through
        // setFrameListener below. Capture itself begins later, in record() via startLive().
        mScreenRecorderMgr = new ScreenRecorderMgr(
                srcWidth,
                srcHeight,
                mWidth,
                mHeight,
                mFps,
                bitRate,
                mFrameInterval,
                1,
                renderParam,
                recordRect,
                mMediaProjection,
                jsonObject,
                needToAdjustResOrientation,
                shouldFlipWidthAxis);
        mVideoEncoder = new VideoEncoder(videoConfig);

        // set frame listener to video encoder's inputsurface
        mScreenRecorderMgr.setFrameListener(mVideoEncoder);

        // Audio is optional. A null audioConfig leaves mAudioEncoder null, so the muxer waits only
        // for the video format and the cache trims video on its own.
        mAudioEncoder = audioConfig == null ? null : new MicRecorder(audioConfig, projection);
        // The flag tying projection handling to shouldFlipWidthAxis is inverted here: flipping the
        // width axis means no projection callbacks.
        mIsMediaProjection = !shouldFlipWidthAxis;
        if (jsonObject != null) {
            // Example: {"cache_record_mode": 30} enables cache mode with a 30 second window. A
            // value of 0, a negative value or a missing key keeps direct recording to mDstPath.
            mIsRecordCache = jsonObject.optInt("cache_record_mode", 0) > 0;
            mCacheRecordDuration = jsonObject.optInt("cache_record_mode");
        } else {
            mIsRecordCache = false;
        }
        CCLog.i(TAG, "[cache_record] record cache video " + mIsRecordCache + " duration " + mCacheRecordDuration);
    }

    /**
     * Holds a heap copy of one encoder output buffer with its BufferInfo, so the codec buffer can
     * be released at once while the sample stays in the cache.
     */
    class CacheBufferInfo {

        public CacheBufferInfo(ByteBuffer buffer, MediaCodec.BufferInfo info) throws Exception {
            this.info = info;
            try {
                // The copy is sized by info.size and flipped, so it reads from 0 to size. On
                // OutOfMemoryError the constructor throws, and the encoder callback that catches
                // it posts MSG_ERROR.
                this.buffer = ByteBuffer.allocate(info.size);
                this.buffer.put(buffer);
                this.buffer.flip();
            } catch (OutOfMemoryError error) {
                CCLog.e(TAG, "[cache_record] OutOfMemoryError");
                this.buffer = null;
                throw new Exception();
            }
        }

        public ByteBuffer buffer;
        public MediaCodec.BufferInfo info;
    }

    /**
     * Before recording has begun, this releases resources at once and reports onStop(null) on the
     * calling thread. Otherwise it posts a stop without the EOS flag, so the handler writes EOS
     * itself.
     */
    public final void quit() {
        CCLog.i(TAG, "quit " + mIsRunning.get());
        mForceQuit.set(true);
        if (!mIsRunning.get()) {
            release();
            if (mCallback != null) {
                mCallback.onStop(null);
            }
        } else {
            signalStop(false);
        }
    }

    public void start() {
        // A second start() while a worker exists is rejected; release() clears mWorker again.
        if (mWorker != null) throw new IllegalStateException();

        mWorker = new HandlerThread(TAG);
        mWorker.start();
        // record() runs later on this worker when MSG_START is handled, so start() returns before
        // capture begins.
        mHandler = new CallbackHandler(mWorker.getLooper());
        // this handler is used to receive event from muxer thread
        mHandler.sendEmptyMessage(MSG_START);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isRecording() {
        return mIsRunning.get();
    }

    public String getSavedPath() {
        return mDstPath;
    }

    /**
     * Sends an empty EOS-flagged sample to each added track through writeSampleData, which lets
     * zero-size EOS samples through. In cache mode no track is added while recording, so nothing
     * is written here.
     */
    private void signalEndOfStream() {

        MediaCodec.BufferInfo eos = new MediaCodec.BufferInfo();
        ByteBuffer buffer = ByteBuffer.allocate(0);
        eos.set(0, 0, 0, BUFFER_FLAG_END_OF_STREAM);
        if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Signal EOS to muxer ");

        if (mVideoTrackIndex != INVALID_INDEX) {
            writeSampleData(mVideoTrackIndex, eos, buffer);
        }

        if (mAudioTrackIndex != INVALID_INDEX) {
            writeSampleData(mAudioTrackIndex, eos, buffer);
        }

        // Clearing the indices keeps later writes from targeting tracks that have already ended.
        mVideoTrackIndex = INVALID_INDEX;
        mAudioTrackIndex = INVALID_INDEX;
    }

    /** *
     * Creates the muxer (unless recording to cache), prepares the encoders and starts capturing
     */
    private void record() {
        // quit() before MSG_START is handled makes this throw. The handler catches it, but since
        // mIsRunning is still false its stop branch does nothing.
        if (mIsRunning.get() || mForceQuit.get()) throw new IllegalStateException();
        // When a projection is required but missing, this returns before mIsRunning is set, so
        // nothing is captured and later stop messages are ignored.
        if (mIsMediaProjection && mMediaProjection == null) return;
        // Set before the try, so a thrown IOException still lets the handler's stop branch stop
        // encoders, release and report onStop.
        mIsRunning.set(true);
        if (mIsMediaProjection) {
            mMediaProjection.registerCallback(mProjectionCallback, mHandler);
        }
        try {
            // In cache mode no muxer exists during recording; muxCachingRecord builds one when
            // recording stops.
            if (!mIsRecordCache) {
                mMuxer = new MediaMuxer(mDstPath, MUXER_OUTPUT_MPEG_4);
            }
            // Both encoder callbacks are installed before startLive() begins capture.
            prepareVideoEncoder();
            prepareAudioEncoder();
            mScreenRecorderMgr.startLive();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Rethrown unchecked so CallbackHandler stores it in the message and handles it
            // through the stop path.
            throw new IllegalStateException(ioe);
        }
    }

    /**
     * Has three outcomes: the buffer is dropped after stop, queued while the muxer or video track
     * is not ready, or written and returned to the codec.
     */
    private void muxVideo(int index, MediaCodec.BufferInfo buffer) {
        if (!mIsRunning.get()){
            CCLog.w(TAG, "muxVideo: Already stopped!");
            return;
        }
        if (!mMuxerStarted || mVideoTrackIndex == INVALID_INDEX) {
            // The codec output buffer stays held until startMuxerIfReady drains the queue back
            // through this method; stopEncoders discards these queues.
            mPendingVideoEncoderBufferIndices.add(index);
            mPendingVideoEncoderBufferInfos.add(buffer);
            return;
        }

        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(index);
        writeSampleData(mVideoTrackIndex, buffer, encodedData);
        // Released only after the write, because the muxer reads directly from the codec's buffer.
        mVideoEncoder.releaseOutputBuffer(index);

        if ((buffer.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
            if (ConfigHelper.getRecLogEnable())
                CCLog.d(TAG, "Stop encoder and muxer, since the buffer has been marked with EOS");
            mVideoTrackIndex = INVALID_INDEX;
            // Passing true marks the stop as EOS-driven, so the handler skips signalEndOfStream.
            signalStop(true);
        }
    }

    /**
     * Rebases the time before copying. Example: the first non-zero pts 5_000_000 becomes the
     * offset and is stored as 0, and a later 5_033_000 is stored as 33_000.
     */
    private void cacheVideo(int index, MediaCodec.BufferInfo buffer) throws Exception {
        if (!mIsRunning.get()){
            CCLog.w(TAG, "cacheVideo: Already stopped!");
            return;
        }
        if (buffer.presentationTimeUs != 0){
            resetVideoPts(buffer);
        }
        ByteBuffer encodedData = mVideoEncoder.getOutputBuffer(index);
        CacheBufferInfo bufferInfo = new CacheBufferInfo(encodedData, buffer);
        // Codec config data stays in the list with size 0 rather than being discarded.
        if ((bufferInfo.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "Ignoring BUFFER_FLAG_CODEC_CONFIG");
            bufferInfo.info.size = 0;
        }
        // Re-entrant with the lock the callback already holds. It trims here only when no audio
        // encoder exists, since otherwise cacheAudio drives trimming for both tracks.
        synchronized (mCacheBuffer) {
            if (bufferInfo.buffer != null) {
                mCacheVideoEncoderBufferInfos.add(bufferInfo);
            }
            if (mAudioEncoder == null) {
                trimVideoOnlyCache();
            }
        }
        // The codec buffer is returned after the copy; if the copy throws, this line is not
        // reached.
        mVideoEncoder.releaseOutputBuffer(index);
    }

    /**
     * Trims the video cache to the requested window when there is no audio track to drive it.
     */
    private void trimVideoOnlyCache() {
        // Example: with mCacheRecordDuration 10 and a cached span of 10_400_000 us, the excess is
        // 400_000. With mFrameInterval 2, GopDurationUs is 500_000, and 400_000 > 250_000 triggers
        // trimming.
        int videoSize = mCacheVideoEncoderBufferInfos.size();
        if (videoSize <= 1) {
            return;
        }
        long videoDurationUs = mCacheVideoEncoderBufferInfos.get(videoSize - 1).info.presentationTimeUs - mCacheVideoEncoderBufferInfos.get(0).info.presentationTimeUs;
        long videoRedundantUs = videoDurationUs - mCacheRecordDuration * 1000 * 1000;
        long GopDurationUs = (long) (1000_000F / mFrameInterval);
        if (videoRedundantUs > GopDurationUs / 2) {
            // Drops head entries until the new head is a key frame or one entry is left, so the
            // window starts on a key frame and may stay somewhat longer than requested.
            while (mCacheVideoEncoderBufferInfos.size() > 1) {
                mCacheVideoEncoderBufferInfos.poll();
                if ((mCacheVideoEncoderBufferInfos.get(0).info.flags & BUFFER_FLAG_KEY_FRAME) != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Mirrors muxVideo for the audio track: drop after stop, queue until the muxer and audio track
     * exist, otherwise write and release.
     */
    private void muxAudio(int index, MediaCodec.BufferInfo buffer) {
        if (!mIsRunning.get()){
            CCLog.w(TAG, "muxAudio: Already stopped!");
            return;
        }
        if (!mMuxerStarted || mAudioTrackIndex == INVALID_INDEX) {
            // Indices and infos are appended together to keep the pairs aligned for
            // startMuxerIfReady.
            mPendingAudioEncoderBufferIndices.add(index);
            mPendingAudioEncoderBufferInfos.add(buffer);
            return;
        }

        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(index);
        writeSampleData(mAudioTrackIndex, buffer, encodedData);
        mAudioEncoder.releaseOutputBuffer(index);

        if ((buffer.flags & BUFFER_FLAG_END_OF_STREAM) != 0) {
            if (ConfigHelper.getRecLogEnable())
                CCLog.d(TAG, "Stop encoder and muxer, since the buffer has been marked with EOS");
            mAudioTrackIndex = INVALID_INDEX;
            // An EOS audio buffer also ends the whole recording, with the EOS flag so no second
            // EOS is written.
            signalStop(true);
        }
    }

    /**
     * Takes no lock itself; its only caller in this class holds mCacheBuffer. It also trims both
     * caches, because audio and video windows must be cut together.
     */
    private void cacheAudio(int index, MediaCodec.BufferInfo buffer) throws Exception {
        if (!mIsRunning.get()){
            CCLog.w(TAG, "cacheAudio: Already stopped!");
            return;
        }
        ByteBuffer encodedData = mAudioEncoder.getOutputBuffer(index);
        if (buffer.presentationTimeUs != 0) {
            // Uses mAudioPtsOffset, which is independent of the video offset, so each track starts
            // its own timeline at its first non-zero pts.
            resetAudioPts(buffer);
        }
        CacheBufferInfo bufferInfo = new CacheBufferInfo(encodedData, buffer);
        if ((bufferInfo.info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "[cache_record] Ignoring BUFFER_FLAG_CODEC_CONFIG");
            bufferInfo.info.size = 0;
        }
        if (bufferInfo.buffer != null) {
            mCacheAudioEncoderBufferInfos.add(bufferInfo);
        }
        mAudioEncoder.releaseOutputBuffer(index);
        // At least two samples in each list are needed before a span can be measured.
        int audioSize = mCacheAudioEncoderBufferInfos.size();
        if (audioSize <= 1){
            return;
        }
        int videoSize = mCacheVideoEncoderBufferInfos.size();
        if (videoSize <= 1){
            return;
        }

        long audioDurationUs = mCacheAudioEncoderBufferInfos.get(audioSize -1).info.presentationTimeUs - mCacheAudioEncoderBufferInfos.get(0).info.presentationTimeUs;
        long audioRedundantUs = audioDurationUs - mCacheRecordDuration * 1000 * 1000;
        long videoDurationUs = mCacheVideoEncoderBufferInfos.get(videoSize -1).info.presentationTimeUs - mCacheVideoEncoderBufferInfos.get(0).info.presentationTimeUs;
        long videoRedundantUs = videoDurationUs - mCacheRecordDuration * 1000 * 1000;
        long GopDurationUs = (long) (1000_000F / mFrameInterval);
        if (ConfigHelper.getRecLogEnable()) CCLog.v(TAG, "[cache_record]audio size " + audioSize + " durationUs " + audioDurationUs + " redundantUs " + audioRedundantUs);
        if (ConfigHelper.getRecLogEnable()) CCLog.v(TAG, "[cache_record]video size " + videoSize + " durationUs " + videoDurationUs + " redundantUs " + videoRedundantUs + " GopDurationUs " + GopDurationUs + " frameInterval " + mFrameInterval);

        // Nothing is dropped unless both tracks exceed the window by more than half of
        // GopDurationUs.
        if (audioRedundantUs > GopDurationUs / 2 && videoRedundantUs > GopDurationUs / 2){//冗余大于半个GOP的时间
            // Video is cut first, up to the next key frame, and the new video head's pts becomes
            // the cutoff for audio.
            while (mCacheVideoEncoderBufferInfos.size() > 1){
                mCacheVideoEncoderBufferInfos.poll();
                CacheBufferInfo info = mCacheVideoEncoderBufferInfos.get(0);
                if ((info.info.flags & BUFFER_FLAG_KEY_FRAME) != 0) {
                    if (ConfigHelper.getRecLogEnable()) CCLog.v(TAG, "[cache_record] reach target key video frame with pts " + info.info.presentationTimeUs);
                    break;
                }
            }
            long reachVideoPts = mCacheVideoEncoderBufferInfos.get(0).info.presentationTimeUs;
            // Audio samples earlier than that cutoff are dropped; audio at or after it stays.
            while (mCacheAudioEncoderBufferInfos.size() > 0){
                if (mCacheAudioEncoderBufferInfos.get(0).info.presentationTimeUs < reachVideoPts){
                    mCacheAudioEncoderBufferInfos.poll();
                }else {
                    break;
                }
            }
            if (ConfigHelper.getRecLogEnable()) CCLog.v(TAG, "[cache_record] reach target key audio frame with pts " + mCacheAudioEncoderBufferInfos.get(0).info.presentationTimeUs);
        }
    }

    /**
     * Shared write path for direct mode, used for real samples and for signalEndOfStream.
     */
    private void writeSampleData(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer buffer) {

        boolean eos = false;

        // Codec-config buffers become size 0 and, unless also flagged EOS, are dropped below by
        // nulling buffer.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "Ignoring BUFFER_FLAG_CODEC_CONFIG");
            info.size = 0;
        }

        eos = (info.flags & BUFFER_FLAG_END_OF_STREAM) != 0;

        if (info.size == 0 && !eos) {
            if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "info.size == 0, drop it.");
            buffer = null;
        } else {
            // The track index selects which offset to apply. A pts of 0 is left untouched, so an
            // EOS from signalEndOfStream keeps time 0.
            if (info.presentationTimeUs != 0) {
                if (trackIndex == mVideoTrackIndex) {
                    resetVideoPts(info);
                } else if (trackIndex == mAudioTrackIndex) {
                    resetAudioPts(info);
                }
            }
            if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "[" + Thread.currentThread().getId() + "] Got buffer, track=" + trackIndex
                    + ", info: size=" + info.size
                    + ", presentationTimeUs=" + info.presentationTimeUs
            );

            // Progress is reported before the write, and a failed write is only printed, so
            // onRecording can fire for a sample the muxer rejected.
            if (!eos && mCallback != null) {
                mCallback.onRecording(info.presentationTimeUs);
            }
        }

        if (buffer != null) {
            // Narrows the buffer view to [offset, offset + size) before handing it to the muxer.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            try {
                mMuxer.writeSampleData(trackIndex, buffer, info);
                if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Sent " + info.size + " bytes to MediaMuxer on track " + trackIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Example: a first buffer at 2_000_000 sets the offset and becomes 0, and a later 2_023_000
     * becomes 23_000. Callers skip pts 0, so a zero time never becomes the offset.
     */
    private void resetAudioPts(MediaCodec.BufferInfo buffer){
        if (mAudioPtsOffset == 0) {
            mAudioPtsOffset = buffer.presentationTimeUs;
            buffer.presentationTimeUs = 0;
        } else {
            buffer.presentationTimeUs -= mAudioPtsOffset;
        }
    }

    private void resetVideoPts(MediaCodec.BufferInfo buffer) {
        if (mVideoPtsOffset == 0) {
            mVideoPtsOffset = buffer.presentationTimeUs;
            buffer.presentationTimeUs = 0;
        } else {
            buffer.presentationTimeUs -= mVideoPtsOffset;
        }
    }

    /**
     * Ignored once a video track exists or the muxer has started, so the format already added to
     * the muxer is not replaced.
     */
    private void resetVideoOutputFormat(MediaFormat newFormat) {
        // should happen before receiving buffers, and should only happen once
        if (mVideoTrackIndex >= 0 || mMuxerStarted) {
            return;
        }
        if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Video output format changed.\n New format: "
                + newFormat.toString());
        mVideoOutputFormat = newFormat;
    }

    /**
     * Same rule for audio: later format changes are ignored once the track is added or the muxer
     * runs.
     */
    private void resetAudioOutputFormat(MediaFormat newFormat) {
        // should happen before receiving buffers, and should only happen once
        if (mAudioTrackIndex >= 0 || mMuxerStarted) {
            return;
        }
        if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Audio output format changed.\n New format: "
                + newFormat.toString());
        mAudioOutputFormat = newFormat;
    }

    /**
     * Waits for the video format and, while an audio encoder exists, the audio format. It is
     * called after each format change and after the microphone fails to open.
     */
    private void startMuxerIfReady() {
        if (mMuxerStarted || mVideoOutputFormat == null
                || (mAudioEncoder != null && mAudioOutputFormat == null)) {
            return;
        }

        try {
            // Tracks are added before start(), as MediaMuxer requires.
            mVideoTrackIndex = mMuxer.addTrack(mVideoOutputFormat);
            mAudioTrackIndex = (mAudioEncoder == null ? INVALID_INDEX : mMuxer.addTrack(mAudioOutputFormat));
            mMuxer.start();
            mMuxerStarted = true;
            if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Started media muxer, videoIndex=" + mVideoTrackIndex);
            if (mPendingVideoEncoderBufferIndices.isEmpty() && mPendingAudioEncoderBufferIndices.isEmpty()) {
                return;
            }

            if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Mux pending video output buffers...");
            MediaCodec.BufferInfo info;
            // Pending video drains before pending audio. Each poll of an info list is matched by a
            // poll of its index list, and muxVideo/muxAudio now pass their started checks.
            do {
                info = mPendingVideoEncoderBufferInfos.poll();
                if (info != null) {
                    int index = mPendingVideoEncoderBufferIndices.poll();
                    muxVideo(index, info);
                }
            } while (info != null);

            if (mAudioEncoder != null) {
                do {
                    info = mPendingAudioEncoderBufferInfos.poll();
                    if (info != null) {
                        int index = mPendingAudioEncoderBufferIndices.poll();
                        muxAudio(index, info);
                    }
                } while (info != null);
            }

            if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "Mux pending video output buffers done.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Video-only fallback for an audio encoder error: it adds one track and drains pending video,
     * while any queued audio stays pending.
     */
    private void startMuxerNoRecordingAudio() {
        if (mMuxerStarted || mVideoOutputFormat == null) {
            return;
        }

        try {
            mVideoTrackIndex = mMuxer.addTrack(mVideoOutputFormat);
            mMuxer.start();
            mMuxerStarted = true;
            MediaCodec.BufferInfo info;
            do {
                info = mPendingVideoEncoderBufferInfos.poll();
                if (info != null) {
                    int index = mPendingVideoEncoderBufferIndices.poll();
                    muxVideo(index, info);
                }
            } while (info != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** *
     * Sets the callback on the video encoder to mux or cache its output,
     * and the cover callback on the screen recorder manager
     */
    private void prepareVideoEncoder() throws IOException {

        // Routes video encoder output to muxing or caching, and turns failures into MSG_ERROR on
        // the worker.
        BaseEncoder.Callback callback = new BaseEncoder.Callback() {

            boolean ranIntoError = false;

            @Override
            public void onOutputBufferAvailable(BaseEncoder codec, int index,
                                                MediaCodec.BufferInfo info) {
                if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "VideoEncoder output buffer available: index=" + index);
                try {
                    // Direct mode writes or queues. Cache mode copies under mCacheBuffer, so
                    // release() and muxCachingRecord do not see a list mid-update.
                    if (!mIsRecordCache) {
                        muxVideo(index, info);
                    }else {
                        synchronized (mCacheBuffer) {
                            cacheVideo(index, info);
                        }
                    }
                } catch (Exception e) {
                    CCLog.e(TAG, "Muxer encountered an error! " + e);
                    try {
                        if (mHandler != null) {
                            // Errors, including the cache copy's out-of-memory exception, become
                            // MSG_ERROR on the worker. Once release() has nulled mHandler, nothing
                            // is posted.
                            Message.obtain(mHandler, MSG_ERROR, e).sendToTarget();
                        }
                    } catch (Exception ignore){ }
                }
            }

            @Override
            public void onError(Encoder codec, Exception e) {
                ranIntoError = true;
                CCLog.e(TAG, "VideoEncoder ran into an error! " + e);
                try {
                    if (mHandler != null) {
                        Message.obtain(mHandler, MSG_ERROR, e).sendToTarget();
                    }
                } catch (Exception ignore) { }
            }

            @Override
            public void onOutputFormatChanged(BaseEncoder codec, MediaFormat format) {
                // In cache mode the format is only stored, for muxCachingRecord to use when
                // recording stops.
                resetVideoOutputFormat(format);
                if (!mIsRecordCache) {
                    startMuxerIfReady();
                }
            }
            @Override
            public void onNotifyErrorCode(Encoder encoder, int code){

            }
        };
        mVideoEncoder.setCallback(callback);

        // The cover path is passed to the worker thread, which reports it through onEvent.
        mScreenRecorderMgr.setCoverCallback(new EGLRender.CoverCallback() {
            @Override
            public void onCoverResult(String path) {
                if (mHandler != null) {
                    mHandler.obtainMessage(MSG_COVER_RESULT, path).sendToTarget();
                }
            }
        });
    }

    /** *
     * Sets the callback on the audio encoder to mux or cache its output, then prepares it
     * @throws IOException if the audio encoder cannot be prepared
     */
    private void prepareAudioEncoder() throws IOException {
        // With no audio encoder, nothing is set up and the muxer waits only for video.
        if (mAudioEncoder == null) return;

        mAudioEncoder.setCallback(new BaseEncoder.Callback() {
            boolean ranIntoError = false;

            @Override
            public void onOutputBufferAvailable(BaseEncoder codec,
                                                int index, MediaCodec.BufferInfo info) {
                if (ConfigHelper.getRecLogEnable()) CCLog.i(TAG, "[" + Thread.currentThread().getId()
                        + "] AudioEncoder output buffer available: index=" + index);
                try {
                    // Same split as the video callback: direct muxing, or caching under
                    // mCacheBuffer.
                    if (!mIsRecordCache) {
                        muxAudio(index, info);
                    } else {
                        synchronized (mCacheBuffer) {
                            cacheAudio(index, info);
                        }
                    }
                } catch (Exception ex) {
                    try {
                        if (mHandler != null) {
                            Message.obtain(mHandler, MSG_ERROR, ex).sendToTarget();
                        }
                    } catch (Exception ignore) { }
                }
            }

            @Override
            public void onOutputFormatChanged(BaseEncoder codec, MediaFormat format) {
                if (ConfigHelper.getRecLogEnable()) CCLog.d(TAG, "[" + Thread.currentThread().getId()
                        + "] AudioEncoder returned new format " + format);
                resetAudioOutputFormat(format);
                if (!mIsRecordCache) {
                    startMuxerIfReady();
                }
            }

            @Override
            public void onError(Encoder encoder, Exception exception) {
                ranIntoError = true;
                CCLog.e(TAG, "MicRecorder ran into an error! " + exception);
                try {
                    if (mHandler != null) {
                        Message.obtain(mHandler, MSG_ERROR, exception).sendToTarget();
                    }
                    // Video-only muxing starts here, while the MSG_ERROR just posted stops the
                    // recording once the worker handles it.
                    if (!mIsRecordCache) {
                        startMuxerNoRecordingAudio();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onNotifyErrorCode(Encoder encoder, int code){
                // 1: opening the microphone failed, continue without audio
                if(code == 1){
                    // Dropping the reference stops startMuxerIfReady from waiting for an audio
                    // format. In cache mode it also switches cacheVideo to trimVideoOnlyCache.
                    mAudioEncoder = null;
                    if (!mIsRecordCache) {
                        startMuxerIfReady();
                    }
                    CCLog.d(TAG, "===========open recorder failed=======");
                }
            }
        });
        mAudioEncoder.prepare();
    }

    /**
     * Posts to the worker so that stop handling always runs on the handler thread; nothing is
     * posted after release().
     */
    private void signalStop(boolean stopWithEOS) {
        if (mHandler != null) {
            Message.obtain(mHandler, MSG_STOP, stopWithEOS ? STOP_WITH_EOS : 0, 0).sendToTarget();
        }
    }

    /**
     * Clears mIsRunning first, so callbacks arriving during shutdown return early. It discards the
     * pending queues and ignores an IllegalStateException from stopping the audio encoder.
     */
    private void stopEncoders() {
        mIsRunning.set(false);
        mPendingAudioEncoderBufferInfos.clear();
        mPendingAudioEncoderBufferIndices.clear();
        mPendingVideoEncoderBufferInfos.clear();
        mPendingVideoEncoderBufferIndices.clear();
        try {
            if (mAudioEncoder != null) {
                mAudioEncoder.stop();
            }

        } catch (IllegalStateException e) {

        }
    }

    /** *
     * Release all releated resources
     */
    private void release() {
        // Runs on the worker after a stop, or on the caller's thread from quit() before recording.
        if (mIsMediaProjection && mMediaProjection != null) {
            mMediaProjection.unregisterCallback(mProjectionCallback);
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        mAudioOutputFormat = null;
        mVideoOutputFormat = null;
        mAudioTrackIndex = INVALID_INDEX;
        mVideoTrackIndex = INVALID_INDEX;
        // The started flag is captured before being reset, because stop() is valid only on a
        // started muxer.
        boolean muxerStarted = mMuxerStarted;
        mMuxerStarted = false;

        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.release();
            mScreenRecorderMgr = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.release();
            mAudioEncoder = null;
        }
        if (mIsMediaProjection && mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        // In cache mode the lists are normally already emptied by muxCachingRecord; clearing under
        // the lock also drops what remains after a failed mux.
        if (mIsRecordCache) {
            synchronized (mCacheBuffer){
                mCacheVideoEncoderBufferInfos.clear();
                mCacheAudioEncoderBufferInfos.clear();
                CCLog.d(TAG, "[cache_record] clear cache video and audio buffers.");
            }
        }

        if (mMuxer != null && muxerStarted) {
            try {
                mMuxer.stop();
                mMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMuxer = null;
        }

        // Nulling mHandler keeps late encoder callbacks from posting. quitSafely lets the worker
        // finish the message that called release().
        mHandler = null;
        if (mWorker != null) {
            mWorker.quitSafely();
            mWorker = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // A remaining projection reference is taken as a sign that release() has not run.
        if (mMediaProjection != null) {
            CCLog.e(TAG, "release() not called!");
            release();
        }
    }

    public void setWaterMark(Bitmap bitmap, int position){
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.setWaterMarkBitmap(bitmap, position);
        }
    }

    public void setExternalWaterMark(Bitmap bitmap, int width, int height, int position, WaterMarkInfo.LOCATION_BASE locationBase){
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.setExternalWaterMarkBitmap(bitmap, width, height, position, locationBase);
        }
    }

    public void setLut(Bitmap bitmap, int intensity){
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.setLut(bitmap, intensity);
        }
    }

    public void setRecordRect(RectF rect){
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.setRecordRect(rect);
        }
    }

    /**
     * Returns 0 on success or when not in cache mode; -1 with no video format; -2 with fewer than
     * two video samples, or two audio samples while audio is encoded; -3 or -4 if writing the EOS
     * sample fails; -5 if stopping the muxer fails; -6 for any other exception.
     */
    private int muxCachingRecord() {
        // The caller holds mCacheBuffer, so encoder callbacks cannot change the lists while they
        // are written.
        if (!mIsRecordCache) {
            return 0;
        }

        if (mVideoOutputFormat == null) {
            CCLog.e(TAG, "[cache_record] video output format is null.");
            return -1;
        }

        // Fewer than two samples on a needed track fails before any file is created.
        if (mCacheVideoEncoderBufferInfos.size() < 2 || (mAudioEncoder != null && mCacheAudioEncoderBufferInfos.size() < 2)) {
            CCLog.e(TAG, "[cache_record] video or audio size too few.");
            return -2;
        }

        // The totals are only logged. For example, 5_500_000 bytes prints as 5 MB because of
        // integer division.
        int videoTotalBytes = 0;
        for (int i = 0; i < mCacheVideoEncoderBufferInfos.size(); i++) {
            videoTotalBytes += mCacheVideoEncoderBufferInfos.get(i).info.size;
        }
        int audioTotalBytes = 0;
        for (int i = 0; i < mCacheAudioEncoderBufferInfos.size(); i++) {
            audioTotalBytes += mCacheAudioEncoderBufferInfos.get(i).info.size;
        }
        CCLog.i(TAG, "[cache_record] total size of video and audio " + ((videoTotalBytes + audioTotalBytes) / 1024 / 1024) + " MB (Duration: " + mCacheRecordDuration + " sec)");

        long firstAudioPts;
        long lastAudioPts;
        long firstVideoPts;
        long lastVideoPts;
        // These bounds are only logged.
        if (!mCacheAudioEncoderBufferInfos.isEmpty()) {
            firstAudioPts = mCacheAudioEncoderBufferInfos.get(0).info.presentationTimeUs;
            lastAudioPts = mCacheAudioEncoderBufferInfos.get(mCacheAudioEncoderBufferInfos.size() - 1).info.presentationTimeUs;
            CCLog.i(TAG, "[cache_record] audio pts [" + firstAudioPts + " -- " + lastAudioPts + "]");
        }
        firstVideoPts = mCacheVideoEncoderBufferInfos.get(0).info.presentationTimeUs;
        lastVideoPts = mCacheVideoEncoderBufferInfos.get(mCacheVideoEncoderBufferInfos.size() - 1).info.presentationTimeUs;
        CCLog.i(TAG, "[cache_record] video pts [" + firstVideoPts + " -- " + lastVideoPts + "]");

        long time = System.currentTimeMillis();

        // mux
        try {
            // The muxer is built at stop time from the formats saved during recording.
            MediaMuxer muxer = new MediaMuxer(mDstPath, MUXER_OUTPUT_MPEG_4);
            mVideoTrackIndex = muxer.addTrack(mVideoOutputFormat);
            // An audio track is added only when its format arrived and the encoder is still
            // present.
            if (null != mAudioOutputFormat) {
                mAudioTrackIndex = mAudioEncoder == null ? INVALID_INDEX : muxer.addTrack(mAudioOutputFormat);
            } else {
                mAudioTrackIndex = INVALID_INDEX;
            }
            muxer.start();

            if (mCacheVideoEncoderBufferInfos.size() > 0) {
                // Each track is rebased to its own first cached sample. A head at 12_000_000 is
                // written at 0, and the next sample at 12_033_000 at 33_000.
                long videoZeroPts = mCacheVideoEncoderBufferInfos.get(0).info.presentationTimeUs;
                CacheBufferInfo bufferInfo;
                // Polling empties the cache as it writes; all video is written before any audio.
                while ((bufferInfo = mCacheVideoEncoderBufferInfos.poll()) != null) {
                    bufferInfo.buffer.position(bufferInfo.info.offset);
                    bufferInfo.buffer.limit(bufferInfo.info.offset + bufferInfo.info.size);
                    bufferInfo.info.presentationTimeUs -= videoZeroPts;
                    muxer.writeSampleData(mVideoTrackIndex, bufferInfo.buffer, bufferInfo.info);
                }
                CCLog.i(TAG, "[cache_record] mux video end.");
            }

            if (null != mAudioEncoder && mAudioTrackIndex != INVALID_INDEX) {
                if (mCacheAudioEncoderBufferInfos.size() > 0) {
                    long audioZeroPts = mCacheAudioEncoderBufferInfos.get(0).info.presentationTimeUs;
                    CacheBufferInfo bufferInfo;
                    while ((bufferInfo = mCacheAudioEncoderBufferInfos.poll()) != null) {
                        bufferInfo.buffer.position(bufferInfo.info.offset);
                        bufferInfo.buffer.limit(bufferInfo.info.offset + bufferInfo.info.size);
                        bufferInfo.info.presentationTimeUs -= audioZeroPts;
                        muxer.writeSampleData(mAudioTrackIndex, bufferInfo.buffer, bufferInfo.info);
                    }
                    CCLog.i(TAG, "[cache_record] mux audio end.");
                }
            }

            //sendEOS
            MediaCodec.BufferInfo eos = new MediaCodec.BufferInfo();
            ByteBuffer buffer = ByteBuffer.allocate(0);
            eos.set(0, 0, 0, BUFFER_FLAG_END_OF_STREAM);
            CCLog.i(TAG, "[cache_record] Signal EOS to muxer ");

            // An empty EOS sample goes to each added track, and a failure returns the matching
            // error code.
            if (mVideoTrackIndex != INVALID_INDEX) {
                try {
                    muxer.writeSampleData(mVideoTrackIndex, buffer, eos);
                } catch (Exception e){
                    e.printStackTrace();
                    CCLog.i(TAG, "[cache_record] writeSampleData video " + e.toString());
                    return -3;
                }
            }

            if (null != mAudioEncoder && mAudioTrackIndex != INVALID_INDEX) {
                try {
                    muxer.writeSampleData(mAudioTrackIndex, buffer, eos);
                } catch (Exception e){
                    e.printStackTrace();
                    CCLog.i(TAG, "[cache_record] writeSampleData audio " + e.toString());
                    return -4;
                }
            }

            // Indices are reset so no later write targets this short-lived muxer's tracks.
            mVideoTrackIndex = INVALID_INDEX;
            mAudioTrackIndex = INVALID_INDEX;
            try {
                muxer.stop();
                muxer.release();
            } catch (Exception e) {
                e.printStackTrace();
                CCLog.i(TAG, "[cache_record] stop muxer catch " + e.toString());
                return -5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CCLog.e(TAG, "[cache_record] mux caching record " + e.toString());
            return -6;
        }

        CCLog.i(TAG, "[cache_record] Mux cache record costs " + (System.currentTimeMillis() - time) + " ms");
        return 0;
    }

    /**
     * Runs on mWorker's looper; every lifecycle step after start() is handled here, one message at
     * a time.
     */
    private class CallbackHandler extends Handler {

        CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            Throwable error = null;
            switch (inputMessage.what) {
                case MSG_START:
                    try {
                        // A successful record() triggers onStart. A thrown exception is stored in
                        // the message and handled by the stop case below.
                        record();
                        if (mCallback != null) mCallback.onStart();
                        return;
                    } catch (Exception e) {
                        inputMessage.obj = e;
                    }//fall through
                case MSG_ERROR:
                case MSG_STOP:
                    // The running check turns a second stop or error message, arriving after
                    // release, into a no-op.
                    if (mIsRunning.get()) {
                        stopEncoders();
                        // Skipped when the stop came from an EOS buffer that was already written.
                        if (inputMessage.arg1 != STOP_WITH_EOS) {
                            signalEndOfStream();
                        }
                        int muxRet = 0;
                        // Cache muxing must run before release(), which clears the cached samples;
                        // outside cache mode it returns 0.
                        synchronized (mCacheBuffer) {
                            muxRet = muxCachingRecord();
                        }
                        error = (Throwable) inputMessage.obj;
                        release();
                        if (mCallback != null) {
                            // A failed cache mux replaces any earlier error passed to onStop.
                            if (muxRet < 0){
                                error = new Exception("Error in mux caching");
                            }
                            mCallback.onStop(error);
                        }
                    }
                    break;
                case MSG_COVER_RESULT:
                    if (mCallback != null){
                        JSONObject jsonObject = new JSONObject();
                        try {
                            String path = "";
                            // A null path is reported as an empty string.
                            if (inputMessage.obj != null){
                                path = (String) inputMessage.obj;
                            }
                            jsonObject.put("path", path);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCallback.onEvent(Constants.EVENT_COVER_RESULT, jsonObject);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Delegates to the audio encoder and the capture pipeline; either may already be gone after
     * release().
     */
    public void pause(){
        if (mAudioEncoder != null){
            mAudioEncoder.pause();
        }
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.pauseLive();
        }
    }

    /**
     * Counterpart of pause(), with the same null checks.
     */
    public void resume(){
        if (mAudioEncoder != null){
            mAudioEncoder.resume();
        }
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.resumeLive();
        }
    }

    /**
     * Delegates to the capture pipeline, logging instead of failing when it has been released.
     */
    public void updateRGBABuffer(){
        if (mScreenRecorderMgr != null) {
            mScreenRecorderMgr.updateRGBABuffer();
        } else {
            CCLog.e(TAG, "[RGBA] screen recorder mgr is null.");
        }
    }

    /**
     * Same delegation with a log on a released pipeline; the context and texture id are passed
     * through unchanged.
     */
    public void setContextAndTexId(EGLContext eglContext, int texId){
        if (mScreenRecorderMgr != null){
            mScreenRecorderMgr.setContextAndTexId(eglContext, texId);
        } else {
            CCLog.e(TAG, "screen recorder mgr is null.");
        }
    }
}
