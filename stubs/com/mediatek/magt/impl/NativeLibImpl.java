// Stands in for the Java face of MediaTek's native MAGT library libmagtsdk (not available): it keeps
// what the SDK hands it and answers this process and thread. It holds no licence keys, so it opens
// no licence pack: licence data comes back empty.
package com.mediatek.magt.impl;

import com.mediatek.magt.IDataExchange;
import com.mediatek.magt.SystemInit;

public final class NativeLibImpl {
    public int sdkVersion;
    public int debugMode;
    public int apiCode;
    public int featureCode;
    public int[] exchangeTypes;
    public IDataExchange exchange;

    public void initSDKVersion(int version) {
        sdkVersion = version;
    }

    public void RegisterDataExchangeCallbacks(int[] types, IDataExchange exchange) {
        this.exchangeTypes = types;
        this.exchange = exchange;
    }

    public int nativeGetDebugMode() {
        return debugMode;
    }

    public int getThreadId() {
        return android.os.Process.myTid();
    }

    public int getProcessId() {
        return android.os.Process.myPid();
    }

    public void updateFeatureCode(int apiCode, int featureCode) {
        this.apiCode = apiCode;
        this.featureCode = featureCode;
    }

    /** The licence data of the client's licence pack, opened with the digest: none here. */
    public byte[] loadMAGTNativeLicData(SystemInit init, byte[] digest) {
        return new byte[0];
    }
}
