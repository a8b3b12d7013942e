package com.netease.cc.screen_record.codec;

import java.io.IOException;

/**
 * An encoder of the screen recorder.
 */
public interface Encoder {
    /**
     * Throws IOException when the codec cannot be made or started.
     */
    void prepare() throws IOException;

    void stop();

    void release();

    interface Callback {
        void onError(Encoder encoder, Exception exception);

        /**
         * 1: the audio source could not be opened; the encoder gives no output.
         */
        void onNotifyErrorCode(Encoder encoder, int code);
    }
}
