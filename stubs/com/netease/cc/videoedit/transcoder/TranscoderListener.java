/* Stand-in for the transcoder that CC's video editor carries under this package: the listener of the same library,
 * com.otaliastudios:transcoder (Maven Central). */
package com.netease.cc.videoedit.transcoder;

public interface TranscoderListener extends com.otaliastudios.transcoder.TranscoderListener {
}
