/*
 * Buffers 16-bit PCM game voice audio between a producer that pushes chunks of any size and a
 * consumer that pulls fixed 2048-byte blocks. init checks the format, sizes the ring buffer and
 * derives a poll interval, and must run before the other calls. The push, readiness, clear, pull
 * and release methods lock on the instance and share the ring buffer. After release nulls it, push
 * returns -1 and canReadData returns false. Optional debug streams copy pushed and pulled bytes to
 * two files.
 */
package com.netease.cc.screen_record.codec;

import com.netease.cc.screen_record.codec.log.CCLog;

import java.io.FileOutputStream;
import java.io.IOException;

public class GameVoiceBuffer {
    private static final int mOutputBufferSize = 2048;
    /**
     * Set to the 2048-byte block size in init and not read elsewhere in this class.
     */
    private int mOutputSamepleBytes;
    /**
     * Single reusable output block, handed back by every pull, so its contents change on each
     * read.
     */
    private byte[] outBytes;

    private RingBuffer ringBuffer_;
    private int mAudioSampleRate;

    private static final String TAG = "GameVoiceBuffer";

    //debug
    private FileOutputStream debug_fo_push = null;
    private FileOutputStream debug_fo_pull = null;
    private boolean enable_debug_ = false;
    private int mGameVoicePollRate = 0;

    public int init(
            final int sampleRate,
            final int channels,
            final int bitsPerSample,
            final int expectedSize,
            final int optionalAudioPollRateMs
    ) {
        // Return codes: 0 on success, -1 for an unsupported sample rate, -2 for a channel count
        // other than 1 or 2, -3 for non-16-bit samples; fields are assigned only after every check
        // passes.
        switch (sampleRate) {
            case 8000:
            case 16000:
            case 32000:
            case 44100:
            case 48000:
                break;
            default: {
                CCLog.e(TAG, "==============invalid sampleRate======" + sampleRate);
                return -1;
            }
        }

        switch (channels) {
            case 1:
            case 2:
                break;
            default: {
                CCLog.e(TAG, "==============invalid channels========");
                return -2;
            }
        }

        if (bitsPerSample != 16) {
            CCLog.e(TAG, "==============only 16 bits per sample support=========");
            return -3;
        }

        mAudioSampleRate = sampleRate;
        mOutputSamepleBytes = mOutputBufferSize;
        outBytes = new byte[mOutputBufferSize];
        // Without a positive override, the poll interval is derived from 2048 bytes of 16-bit
        // audio per read at this rate and channel count, e.g. 2048 * 1000 / (48000 * 2 * 2) = 10 ms
        // after integer division.
        mGameVoicePollRate = optionalAudioPollRateMs > 0 ?
                optionalAudioPollRateMs :
                (mOutputBufferSize * 1000) / (mAudioSampleRate * channels * 2);
        CCLog.d(TAG, "[gvoice] optionalAudioPollRateMs-" + optionalAudioPollRateMs +
                " mGameVoicePollRate-" + mGameVoicePollRate +
                " optionalSize-" + expectedSize);

        // Two seconds of 16-bit audio, e.g. 48000 * 2 channels * 2 bytes * 2 = 384000 bytes.
        int cacheBufferSize = mAudioSampleRate * channels * 2 * 2;
        // A caller's expectedSize only takes effect when it exceeds the two-second minimum.
        int bufferSize = expectedSize <= cacheBufferSize ? cacheBufferSize : expectedSize;
        ringBuffer_ = new RingBuffer(bufferSize);
        return 0;
    }

    public void enableDebug(boolean enable, String pushDebugPath, String pullDebugPath) {
        if (enable) {
            try {
                // Reads the ring buffer, so this is only valid after a successful init.
                CCLog.d(TAG, "【gvoice】enableDebug " + ringBuffer_.CanReadSize());
                debug_fo_push = new FileOutputStream(pushDebugPath);
                debug_fo_pull = new FileOutputStream(pullDebugPath);
                enable_debug_ = true;
            } catch (Exception e) {
                e.printStackTrace();
                // If either file fails to open, debug stays off.
                enable_debug_ = false;
            }
        }
    }

    public void release() {
        synchronized (this) {
            CCLog.d(TAG, "【gvoice】release. ring buffer size " + (ringBuffer_ != null ? ringBuffer_.CanReadSize() : -1));
            ringBuffer_ = null;
        }

        // The debug files are closed outside the lock, after the buffer has been dropped.
        if (enable_debug_) {
            try {
                if (debug_fo_pull != null) {
                    debug_fo_pull.close();
                    debug_fo_pull = null;
                }

                if (debug_fo_push != null) {
                    debug_fo_push.close();
                    debug_fo_push = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canReadData() {
        synchronized (this) {
            int readableSize = ringBuffer_ != null ? ringBuffer_.CanReadSize() : 0;
            // A block is ready only when a full 2048 bytes are buffered, so partial data is never
            // pulled.
            return readableSize >= mOutputBufferSize;
        }
    }

    public void clearData() {
        synchronized (this) {
            CCLog.d(TAG, "[gvoice] clearData");
            if (ringBuffer_ != null) {
                ringBuffer_.clear();
                CCLog.d(TAG, "[gvoice] ringBuffer_ clear");
            }
        }
    }

    public int pushGameVoiceBufferData(byte[] audioData, int size) {
        synchronized (this) {
            if (ringBuffer_ == null) {
                return -1;
            }
            CCLog.d(TAG, "[gvoice] ringBuffer_ pushGameVoiceBufferData " + size + " begin. current size " + ringBuffer_.CanReadSize());
            int result = 0;
            // A false result is logged as not enough free space; the caller gets -1 and may retry
            // later.
            if (!ringBuffer_.WriteBuffer(audioData, size)) {
                CCLog.w(TAG, "[gvoice] game voice buffer is NOT enough. Please wait and try pushing data again.");
                result = -1;
            }
            CCLog.d(TAG, "[gvoice] ringBuffer_ pushGameVoiceBufferData " + size + " end. current size " + ringBuffer_.CanReadSize());

            // Pushed bytes are written to the debug file even when the ring-buffer write failed.
            if (enable_debug_ && debug_fo_push != null) {
                try {
                    debug_fo_push.write(audioData, 0, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    /**
     * Callers should check canReadData first and copy the returned array before the next pull,
     * since the same array is reused.
     */
    public byte[] getGameVoiceBufferData() {
        synchronized (this) {
            ringBuffer_.ReadBuffer(outBytes, true);
            CCLog.d(TAG, "[gvoice] ringBuffer_ getGameVoiceBufferData " + outBytes.length + " begin. current size " + ringBuffer_.CanReadSize());

            if (enable_debug_ && debug_fo_pull != null) {
                try {
                    debug_fo_pull.write(outBytes, 0, outBytes.length);
                    CCLog.d(TAG, "[gvoice] ringBuffer_ getGameVoiceBufferData " + outBytes.length + " end. current size " + ringBuffer_.CanReadSize());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return outBytes;
    }
    
    /**
     * Overrides the interval computed in init; buffer sizes are unaffected.
     */
    public void setGameVoicePollRate(int pollRate) {
        mGameVoicePollRate = pollRate;
        CCLog.d(TAG, "[gvoice] set poll rate " + mGameVoicePollRate);
    }

    public int getGameVoicePollRateMs() {
        return mGameVoicePollRate;
    }

}
