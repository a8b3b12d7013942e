// Stands in for the reader interface of MediaTek's developer licence hub service (not available).
package com.mediatek.magtext;

import android.os.IInterface;
import android.os.RemoteException;

public interface IAppLicenseReader extends IInterface {
    String DESCRIPTOR = "com.mediatek.magtext.IAppLicenseReader";

    int requestDeviceId() throws RemoteException;

    byte[] requestAppLicense(int deviceId, String packageName) throws RemoteException;
}
