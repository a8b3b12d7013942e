/* Stand-in for the transcoder that CC's video editor carries under this package: a thin adapter over the same
 * library, com.otaliastudios:transcoder (Maven Central). The editor waits on its own thread for each file's end,
 * so the listener is called on the main thread. */
package com.netease.cc.videoedit.transcoder;

import android.os.Handler;
import android.os.Looper;

import com.otaliastudios.transcoder.strategy.TrackStrategy;

import java.util.concurrent.Future;

public class TranscoderOptions {
    public static class Builder {
        private final com.otaliastudios.transcoder.TranscoderOptions.Builder builder;

        Builder(com.otaliastudios.transcoder.TranscoderOptions.Builder builder) {
            this.builder = builder.setListenerHandler(new Handler(Looper.getMainLooper()));
        }

        public Builder addDataSource(String inputPath) {
            builder.addDataSource(inputPath);
            return this;
        }

        public Builder setListener(TranscoderListener listener) {
            builder.setListener(listener);
            return this;
        }

        public Builder setAudioTrackStrategy(TrackStrategy strategy) {
            builder.setAudioTrackStrategy(strategy);
            return this;
        }

        public Builder setVideoTrackStrategy(TrackStrategy strategy) {
            builder.setVideoTrackStrategy(strategy);
            return this;
        }

        public Future<Void> transcode() {
            return builder.transcode();
        }
    }
}
