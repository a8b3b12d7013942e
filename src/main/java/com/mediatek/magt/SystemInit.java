package com.mediatek.magt;

import android.os.IBinder;

/**
 * What the client tells the service about itself when it initializes.
 */
public class SystemInit {
    /**
     * MagtServiceProxy sends these fields in this order up to featureReq. NativeHolder.initialize
     * fills tid and pid.
     */
    public String packageName;
    public byte[] signature;
    public IBinder clientDeathListener;
    public String clientVersion;
    public String systemVersion;
    public int tid;
    public int pid;
    public int render_tid;
    public byte[] appLicense;
    /** Feature bits the client asks for. */
    public int featureReq;
    /** Feature bits the service granted. */
    public int featureInst;
}
