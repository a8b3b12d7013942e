/* Stand-in for the transcoder that CC's video editor carries under this package: the video strategy of the same
 * library, com.otaliastudios:transcoder (Maven Central). */
package com.netease.cc.videoedit.transcoder.strategy;

public class DefaultVideoStrategy {
    public static com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.Builder exact(int first, int second) {
        return com.otaliastudios.transcoder.strategy.DefaultVideoStrategy.exact(first, second);
    }
}
