// Stands in for the digest inputs of MediaTek's MAGT licence library (not available): an app or
// device id as its four bytes, big-endian, for the licence digest.
package com.mediatek.magtlicense;

import java.nio.ByteBuffer;

public final class LicenseDigest {
    public static byte[] derive(int appId) {
        return ByteBuffer.allocate(4).putInt(appId).array();
    }

    public static byte[] encodeDeviceId(int deviceId) {
        return ByteBuffer.allocate(4).putInt(deviceId).array();
    }
}
