/* Stand-in for the transcoder that CC's video editor carries under this package: a thin adapter over the same
 * library, com.otaliastudios:transcoder (Maven Central). */
package com.netease.cc.videoedit.transcoder;

import com.otaliastudios.transcoder.sink.DataSink;

public class Transcoder {
    public static TranscoderOptions.Builder into(DataSink sink) {
        return new TranscoderOptions.Builder(com.otaliastudios.transcoder.Transcoder.into(sink));
    }
}
