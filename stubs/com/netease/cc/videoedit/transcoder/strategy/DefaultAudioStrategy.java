/* Stand-in for the transcoder that CC's video editor carries under this package: the audio strategy of the same
 * library, com.otaliastudios:transcoder (Maven Central). */
package com.netease.cc.videoedit.transcoder.strategy;

public class DefaultAudioStrategy {
    public static com.otaliastudios.transcoder.strategy.DefaultAudioStrategy.Builder builder() {
        return com.otaliastudios.transcoder.strategy.DefaultAudioStrategy.builder();
    }
}
