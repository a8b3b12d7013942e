// Stands in for the result holder of MediaTek's native MAGT licence bridge (not available).
package com.mediatek.magt.bridge;

public final class BridgeResult {
    public boolean success;
}
