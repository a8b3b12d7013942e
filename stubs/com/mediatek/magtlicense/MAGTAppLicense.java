// Stands in for the client of MediaTek's developer licence hub service (not available): the
// connection to the hub app's "LicenseReader" service and the reader it gives. Without the hub app
// the connection gets no service and there is no reader.
package com.mediatek.magtlicense;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.mediatek.magtext.IAppLicenseReader;

public final class MAGTAppLicense {
    public static final MAGTAppLicense instance = new MAGTAppLicense();
    public static final Connection connection = new Connection();

    public IAppLicenseReader reader;

    public static final class Connection implements ServiceConnection {
        public IBinder service;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
            IInterface local = binder != null ? binder.queryLocalInterface(IAppLicenseReader.DESCRIPTOR) : null;
            instance.reader = local instanceof IAppLicenseReader ? (IAppLicenseReader) local : null;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            instance.reader = null;
        }
    }
}
