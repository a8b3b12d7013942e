/*
 * Shared lifecycle of the recorder's MediaCodec encoders. prepare takes the format from the
 * subclass, starts a HandlerThread and creates the codec. It sends the codec's asynchronous
 * callbacks to that thread, configures the codec, runs the subclass hook and starts it; a runtime
 * failure on the way releases everything and becomes an IOException. Input availability goes to
 * the subclass, while output, format and error events go to the Callback set by setCallback. stop
 * halts the codec but keeps it, and release frees the codec and ends the thread.
 */
package com.netease.cc.screen_record.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.cc.screen_record.codec.log.CCLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder run asynchronously: its callbacks come on a thread of the encoder's own and
 * are handed to the Callback set with setCallback.
 */
public abstract class BaseEncoder implements Encoder {
    private static final String TAG = "[CCR]";

    /**
     * Adds the output and format events to the base Encoder.Callback, with the BaseEncoder passed
     * so the receiver can fetch and release output buffers.
     */
    public static abstract class Callback implements Encoder.Callback {
        public abstract void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info);

        public abstract void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format);
    }

    private final String mCodecName;
    private final String mMimeType;
    private MediaCodec mEncoder = null;
    private HandlerThread mCallbackThread = null;
    protected Callback mCallback = null;

    private final MediaCodec.Callback mCodecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            // Runs on the callback thread; subclasses fed by a Surface keep the empty default.
            BaseEncoder.this.onInputBufferAvailable(index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            // Events that arrive while no Callback is set are dropped, not queued.
            if (mCallback != null) {
                mCallback.onOutputBufferAvailable(BaseEncoder.this, index, info);
            }
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            if (mCallback != null) {
                mCallback.onError(BaseEncoder.this, e);
            }
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            if (mCallback != null) {
                mCallback.onOutputFormatChanged(BaseEncoder.this, format);
            }
        }
    };

    BaseEncoder(String codecName, String mimeType) {
        mCodecName = codecName;
        mMimeType = mimeType;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    protected abstract MediaFormat createMediaFormat();

    /**
     * Called between configure and start, e.g. to create an input surface.
     */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    /**
     * An input buffer is free; encoders fed by surface ignore it.
     */
    protected void onInputBufferAvailable(int index) {
    }

    @Override
    public void prepare() throws IOException {
        // A second prepare without a release in between throws; after release, prepare may run
        // again.
        if (mEncoder != null) {
            throw new IllegalStateException("prepared encoder");
        }
        MediaFormat format = createMediaFormat();
        CCLog.i(TAG, "prepare encoder " + format);
        // The thread is named after the MIME type, for example "Encoder-audio/mp4a-latm".
        mCallbackThread = new HandlerThread("Encoder-" + mMimeType);
        mCallbackThread.start();
        mEncoder = createEncoder();
        try {
            // The callback must be set before configure for MediaCodec to work in asynchronous
            // mode.
            mEncoder.setCallback(mCodecCallback, new Handler(mCallbackThread.getLooper()));
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // The hook runs after configure and before start, the only window in which a codec
            // input surface can be created.
            onEncoderConfigured(mEncoder);
            mEncoder.start();
        } catch (RuntimeException e) {
            // release also quits the callback thread and clears mEncoder, so the failed encoder
            // can be prepared again.
            release();
            throw new IOException("encoder " + mMimeType + " failed: " + e, e);
        }
    }

    /**
     * The named codec when the device has it as an encoder, else the device's encoder for the type.
     */
    private MediaCodec createEncoder() throws IOException {
        // Scans the regular codec list for an encoder with exactly this name. A decoder with that
        // name, an unknown name or a null name falls back to the default encoder for the MIME
        // type.
        if (mCodecName != null) {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (info.isEncoder() && mCodecName.equals(info.getName())) {
                    return MediaCodec.createByCodecName(mCodecName);
                }
            }
        }
        return MediaCodec.createEncoderByType(mMimeType);
    }

    protected final MediaCodec getEncoder() {
        return mEncoder;
    }

    /**
     * Valid only while a codec is held, after prepare and before release or takeEncoder.
     */
    public ByteBuffer getOutputBuffer(int index) {
        return mEncoder.getOutputBuffer(index);
    }

    public void releaseOutputBuffer(int index) {
        // false means the buffer goes back to the codec without being rendered to any surface.
        mEncoder.releaseOutputBuffer(index, false);
    }

    @Override
    public void stop() {
        // The codec and callback thread stay allocated after stop; release must still follow.
        if (mEncoder != null) {
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
        if (mCallbackThread != null) {
            // quitSafely lets callback messages already queued run before the looper ends.
            mCallbackThread.quitSafely();
            mCallbackThread = null;
        }
    }

    /**
     * Hands the codec to the caller, who must release it; the encoder then holds none.
     */
    protected final MediaCodec takeEncoder() {
        // After this, stop and release leave the codec alone, but release still ends the callback
        // thread.
        MediaCodec encoder = mEncoder;
        mEncoder = null;
        return encoder;
    }
}
