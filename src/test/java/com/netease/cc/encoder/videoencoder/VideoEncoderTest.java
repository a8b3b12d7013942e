/*
 * Registers an AVC encoder with Robolectric's codec shadows and checks how
 * VideoEncoder.CheckSupportedRes picks a resolution from it. The encoder is described twice. Its
 * capabilities advertise a size range of 16x16 to 1280x720, and its configured codec throws when
 * it is configured above 1280x720, so a size is refused at configuration time. The asserts expect
 * odd sizes rounded down to even, and refused sizes scaled into range with their aspect ratio
 * kept.
 */
package com.netease.cc.encoder.videoencoder;

import static org.junit.Assert.assertArrayEquals;

import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {
    @Test
    public void supportedResolutionFollowsTheDeviceEncoder() {
        // the device's AVC encoder takes up to 1280x720 and refuses larger frames
        MediaFormat range = new MediaFormat();
        range.setString(MediaFormat.KEY_MIME, "video/avc");
        // The size range is read from the capabilities' media format; its upper bound matches the
        // limit enforced in onConfigured below.
        range.setString("size-range", "16x16-1280x720");
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.device.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(range)
                        .setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());
        // The codec copies input to output unchanged; only its onConfigured check matters to this
        // test.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Throwing here is what makes configuration fail for any size wider than
                        // 1280 or taller than 720.
                        if (format.getInteger(MediaFormat.KEY_WIDTH) > 1280 || format.getInteger(MediaFormat.KEY_HEIGHT) > 720) {
                            throw new IllegalArgumentException("unsupported size");
                        }
                    }
                }));

        // taken as asked, made even
        assertArrayEquals(new int[]{1278, 718}, VideoEncoder.CheckSupportedRes(1279, 719));
        // refused: fitted into the encoder's range, keeping the shape
        assertArrayEquals(new int[]{1280, 720}, VideoEncoder.CheckSupportedRes(1920, 1080));
        // For a portrait frame the height is capped at 720 and the width is scaled by the same
        // factor, 1080 × 720 / 1920 = 405, then made even to 404.
        assertArrayEquals(new int[]{404, 720}, VideoEncoder.CheckSupportedRes(1080, 1920));
    }
}
