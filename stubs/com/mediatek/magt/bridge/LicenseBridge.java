// Stands in for the licence bridge of MediaTek's native MAGT library (not available). It holds no
// licence keys, so no licence resolves: the result stays unsuccessful and no licence data comes back.
package com.mediatek.magt.bridge;

import com.mediatek.magt.SystemInit;

public final class LicenseBridge {
    public static byte[] resolve(SystemInit init, byte[] digest, BridgeResult result) {
        result.success = false;
        return new byte[0];
    }
}
