/* Stand-in for the transcoder that CC's video editor carries under this package: the file sink of the same
 * library, com.otaliastudios:transcoder (Maven Central). */
package com.netease.cc.videoedit.transcoder.sink;

public class DefaultDataSink extends com.otaliastudios.transcoder.sink.DefaultDataSink {
    public DefaultDataSink(String outputFilePath) {
        super(outputFilePath);
    }
}
