/*
 * Encodes the recording's sound to AAC. prepare picks the source once: game PCM when both the
 * config's gameVoice flag and a GameVoiceBuffer are set, otherwise an AudioRecord; if the
 * AudioRecord cannot open, no codec is ever created. Otherwise the base prepare starts the codec.
 * Its free input indices arrive on the callback thread and wait in mFreeInputs, and a feed thread
 * fills them from the source and queues them with timestamps. stop ends the feed thread, closes
 * the AudioRecord and stops the codec, and release does that if still needed before freeing the
 * codec.
 */
package com.netease.cc.screen_record.codec;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;

import com.netease.cc.screen_record.codec.log.CCLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * AAC encoder of the recording's sound. The PCM comes from the game (GameVoiceBuffer) when the
 * config says so and a buffer is set, else from the microphone, or from the apps' playback when
 * playback capture is enabled and a MediaProjection is there. A source that can't be opened is
 * reported through onNotifyErrorCode(1) and nothing is encoded. While paused the source is read and
 * dropped, and the pause is left out of the timestamps.
 */
public class MicRecorder extends BaseEncoder {
    private static final String TAG = "[CCR]";
    private static final int CODE_OPEN_RECORDER_FAILED = 1;

    private final AudioEncodeConfig mConfig;
    private final MediaProjection mProjection;
    /**
     * Must be set before prepare, because prepare decides the source only once.
     */
    private GameVoiceBuffer mGameVoice = null;
    private boolean mPlaybackCapture = false;

    private AudioRecord mAudioRecord = null;
    private Thread mFeedThread = null;
    private volatile boolean mRunning = false;
    private volatile boolean mPaused = false;
    private long mPauseStartNs = 0;
    /**
     * Total paused time, written by resume and subtracted from every timestamp on the feed thread.
     */
    private volatile long mPausedNs = 0;
    /**
     * Filled by onInputBufferAvailable on the codec's callback thread and drained by the feed
     * thread, which is the only place indices are used.
     */
    private final LinkedBlockingQueue<Integer> mFreeInputs = new LinkedBlockingQueue<>();

    public MicRecorder(AudioEncodeConfig config, MediaProjection projection) {
        super(config.codecName, config.mimeType);
        mConfig = config;
        mProjection = projection;
    }

    public void setGameVoiceObj(GameVoiceBuffer gameVoice) {
        mGameVoice = gameVoice;
    }

    public void enableAudioPlaybackCapture(boolean enable) {
        mPlaybackCapture = enable;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }

    @Override
    protected void onInputBufferAvailable(int index) {
        mFreeInputs.offer(index);
    }

    @Override
    public void prepare() throws IOException {
        // Captured once and passed to the feed thread, so changing the game voice object after
        // prepare does not affect this run.
        final boolean gameVoice = mConfig.gameVoice && mGameVoice != null;
        if (!gameVoice) {
            mAudioRecord = openAudioRecord();
            if (mAudioRecord == null) {
                CCLog.e(TAG, "audio source can't be opened, recording without sound");
                if (mCallback != null) {
                    mCallback.onNotifyErrorCode(this, CODE_OPEN_RECORDER_FAILED);
                }
                // Returns without a codec, feed thread or running flag, so a later stop and
                // release have nothing of the recorder's own to close.
                return;
            }
        }
        super.prepare();
        if (mAudioRecord != null) {
            mAudioRecord.startRecording();
        }
        mRunning = true;
        mFeedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                feed(gameVoice);
            }
        }, "MicRecorder");
        mFeedThread.start();
    }

    @SuppressLint("MissingPermission")
    private AudioRecord openAudioRecord() {
        // Any channel count other than 2 is recorded as mono.
        int channelMask = mConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minSize = AudioRecord.getMinBufferSize(mConfig.sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns zero or a negative error code for parameters the device cannot
        // record.
        if (minSize <= 0) {
            return null;
        }
        AudioRecord record;
        try {
            // Playback capture needs the flag, a projection and Android 10 (API 29) or later, and
            // it picks up only media and game audio; otherwise the microphone is used. Either way
            // the buffer is twice the minimum, for example 3584 becomes 7168 bytes.
            if (mPlaybackCapture && mProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AudioPlaybackCaptureConfiguration capture = new AudioPlaybackCaptureConfiguration.Builder(mProjection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .build();
                record = new AudioRecord.Builder()
                        .setAudioPlaybackCaptureConfig(capture)
                        .setAudioFormat(new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(mConfig.sampleRate)
                                .setChannelMask(channelMask)
                                .build())
                        .setBufferSizeInBytes(minSize * 2)
                        .build();
            } else {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, mConfig.sampleRate, channelMask,
                        AudioFormat.ENCODING_PCM_16BIT, minSize * 2);
            }
        } catch (RuntimeException e) {
            CCLog.e(TAG, "open audio record " + e);
            return null;
        }
        // A record can be built without an exception yet stay uninitialized; it is released here
        // so no half-open record is kept.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return null;
        }
        return record;
    }

    private void feed(boolean gameVoice) {
        // Scratch space for reading and discarding microphone PCM while paused, so the AudioRecord
        // keeps being drained.
        byte[] drop = new byte[4096];
        // game voice comes in blocks, which may span several input buffers
        byte[] block = null;
        int blockOffset = 0;
        while (mRunning) {
            if (mPaused) {
                // Any partly fed game block is dropped on pause, so feeding after resume starts
                // with a fresh block.
                block = null;
                if (gameVoice) {
                    // Drains every block available, then waits one poll interval before checking
                    // the flags again.
                    while (mGameVoice.canReadData()) {
                        mGameVoice.getGameVoiceBufferData();
                    }
                    sleep(mGameVoice.getGameVoicePollRateMs());
                } else {
                    mAudioRecord.read(drop, 0, drop.length);
                }
                continue;
            }
            // A new block is fetched only after the previous one has been copied in full; it is a
            // copy, so later changes to the buffer's array do not reach bytes still waiting to be
            // fed.
            if (gameVoice && block == null) {
                if (!mGameVoice.canReadData()) {
                    sleep(mGameVoice.getGameVoicePollRateMs());
                    continue;
                }
                block = mGameVoice.getGameVoiceBufferData().clone();
                blockOffset = 0;
            }
            Integer index;
            try {
                // The 20 ms timeout lets the loop recheck mRunning and mPaused even when no input
                // buffer frees up.
                index = mFreeInputs.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return;
            }
            if (index == null) {
                continue;
            }
            try {
                ByteBuffer input = getEncoder().getInputBuffer(index);
                input.clear();
                int size;
                if (gameVoice) {
                    // A block can span several inputs. For example, 10000 bytes into 4096-byte
                    // buffers goes in as 4096, 4096 and 1808, and the block clears after the
                    // third.
                    size = Math.min(block.length - blockOffset, input.remaining());
                    input.put(block, blockOffset, size);
                    blockOffset += size;
                    if (blockOffset == block.length) {
                        block = null;
                    }
                } else {
                    // A negative read result, which is an error code, queues an empty buffer
                    // instead of ending the feed.
                    size = Math.max(mAudioRecord.read(input, input.remaining()), 0);
                }
                // Paused time is subtracted so timestamps run on without a gap. For example, after
                // 2 s of pauses, each pts is 2000000 µs earlier than the raw clock.
                long ptsUs = (System.nanoTime() - mPausedNs) / 1000;
                getEncoder().queueInputBuffer(index, 0, size, ptsUs, 0);
            } catch (RuntimeException e) {
                // A failure while running is reported once through onError and ends the thread;
                // failures after stop has cleared mRunning are silent.
                if (mRunning) {
                    CCLog.e(TAG, "feed audio encoder " + e);
                    if (mCallback != null) {
                        mCallback.onError(this, e);
                    }
                }
                return;
            }
        }
    }

    private static void sleep(int ms) {
        try {
            // Sleeps at least 1 ms, so a zero poll rate still waits and a negative one does not
            // throw.
            Thread.sleep(Math.max(ms, 1));
        } catch (InterruptedException ignore) {
        }
    }

    public void pause() {
        // A repeated pause keeps the first start time, and a resume without a pause does nothing.
        if (!mPaused) {
            mPauseStartNs = System.nanoTime();
            mPaused = true;
        }
    }

    public void resume() {
        if (mPaused) {
            // For example, a pause at 5 s followed by a resume at 8 s adds 3 s.
            mPausedNs += System.nanoTime() - mPauseStartNs;
            mPaused = false;
        }
    }

    @Override
    public void stop() {
        // The flag is cleared first so the loop exits and errors thrown by the stopping codec go
        // unreported.
        mRunning = false;
        if (mFeedThread != null) {
            try {
                // Waits at most 500 ms; a feed thread still inside a long game-voice sleep may
                // outlive the wait.
                mFeedThread.join(500);
            } catch (InterruptedException ignore) {
            }
            mFeedThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord.release();
            mAudioRecord = null;
        }
        super.stop();
    }

    @Override
    public void release() {
        // Both conditions are false after stop, so a release after stop goes straight to freeing
        // the codec.
        if (mRunning || mAudioRecord != null) {
            stop();
        }
        super.release();
    }
}
