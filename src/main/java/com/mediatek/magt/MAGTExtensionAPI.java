/*
 * Connects the app to a service extension and forwards calls to it through a static IMagtExtension
 * proxy. InitServiceExtension has to succeed first: it builds a fresh init cache from the
 * provider's cached package data, authenticates the license against the fixed extension app id,
 * registers through MAGTService and, on return code 0, stores the proxy, links a death listener
 * and reports OnConnected. Every other method checks that proxy, returning -7 (or null, or
 * nothing) when it is unset and -6 when the remote call throws. Release also reports
 * OnDisconnected to the tracker given at init.
 */
package com.mediatek.magt;

import android.os.Binder;
import android.os.IBinder;

import com.mediatek.magt.impl.NativeLibImpl;
import com.mediatek.magtext.IAppEventCallback;
import com.mediatek.magtext.IMagtExtension;
import com.mediatek.magtlicense.LicenseDigest;

import java.security.MessageDigest;

public final class MAGTExtensionAPI
{
    public static final String TAG = "MAGTExtensionAPI";
    private static final MAGTService _service = new MAGTService();
    /**
     * Used in place of a caller-supplied app id when deriving the license digest.
     */
    private static final int ExtensionAppId = 10000;

    /**
     * Set only by a successful InitServiceExtension and read by every forwarding method.
     */
    static IMagtExtension _extension = null;
    static IConnectionState _stateTracker = null;

    public static int InitServiceExtension( final String packageName, final String appSign, final byte[] appLicense )
    {
        return InitServiceExtension( packageName, appSign, appLicense, null, 0 );
    }

    public static int InitServiceExtension( final String packageName, final String appSign, final byte[] appLicense,
                                            final IConnectionState stateTracker, final int flag )
    {
        MAGTServiceConnection connection = _service.connectService();
        try
        {
            // Stored before any check, so a failed init still replaces the previous tracker.
            _stateTracker = stateTracker;
            // Package, signature and death listener come from what MAGTInitProvider.initMAGTData
            // gathered, not from the parameters.
            SystemInit initOrigin = MAGTInitProvider.initCache;
            MAGTInitCache initCache = new MAGTInitCache();

            initCache.packageName = initOrigin.packageName;
            initCache.signature = initOrigin.signature;
            initCache.clientDeathListener = initOrigin.clientDeathListener;
            initCache.clientVersion = MAGTVersion.SDKVersion.ToString();
            initCache.systemVersion = "";

            initCache.tid = MAGTServiceAPI.getThreadId();
            initCache.pid = MAGTServiceAPI.getProcessId();
            if( appLicense == null || appLicense.length == 0 )
            {
                // Empty license case
                initCache.appLicense = new byte[ 20 ];
            }
            else
            {
                // -8 reports a license that checkLicense flags with 1; other failures below end in
                // -6.
                if( MAGTService.checkLicense( appLicense ) == 1 )
                    return -8;

                initCache.appLicense = appLicense.clone();

                MessageDigest hashAlg = MessageDigest.getInstance( "MD5" );
                if( hashAlg != null )
                {
                    // Same MD5 scheme as MAGTAuth.LoadLicense, but keyed by ExtensionAppId
                    // together with the cached package name.
                    hashAlg.update(LicenseDigest.derive( ExtensionAppId ));
                    hashAlg.update(initCache.packageName.getBytes());

                    // Authenticate license
                    byte[] digest = hashAlg.digest();
                    NativeLibImpl library = NativeHolder.library;
                    initCache.appLicense = library != null ? library.loadMAGTNativeLicData( initCache, digest ) : digest;
                }
            }

            // Guarantees register receives a signature and a death listener even when initMAGTData
            // could not supply them.
            if( initCache.signature == null )
                initCache.signature = new byte[ 20 ];

            if( initCache.clientDeathListener == null )
                initCache.clientDeathListener = new Binder();

            // The caller's packageName and appSign go to register alongside the cache; 0 means
            // success and any other code is returned unchanged.
            int retCode = connection.register( packageName, appSign, initCache );
            if( retCode == 0 )
            {
                IBinder extensionBinder = connection.getBinder( flag );
                _extension = IMagtExtension.Stub.asInterface( extensionBinder );
                // flag is reused here as the linkToDeath flags argument.
                extensionBinder.linkToDeath( new DeathListener(), flag );

                if( _stateTracker != null )
                    _stateTracker.OnConnected();
            }
            return retCode;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        // Reached only when something above throws.
        return -6;
    }

    public static IBinder GetEventReceiver( final String key)
    {
        IBinder receiver = null;
        try
        {
            if( _extension == null )
                return null;

            receiver = MAGTExtensionAPI._extension.GetEventReceiver( key );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return receiver;
    }

    public static int RegisterAppEventCallback( final IAppEventCallback callback )
    {
        try
        {
            if( MAGTExtensionAPI._extension == null )
                return -7;

            return MAGTExtensionAPI._extension.RegisterEventCallback( callback );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        return -6;
    }

    public static int RegisterEventService( final String key, final IBinder callback )
    {
        try
        {
            if( MAGTExtensionAPI._extension == null )
                return -7;

            return MAGTExtensionAPI._extension.RegisterEventService( key, callback );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return -6;
    }

    public static int Release()
    {
        try
        {
            if( MAGTExtensionAPI._extension == null )
                return -7;

            int ret = MAGTExtensionAPI._extension.Release();
            // OnDisconnected fires only when the remote Release call returned normally, and its
            // code is passed back unchanged.
            if (_stateTracker != null)
                _stateTracker.OnDisconnected();
            return ret;
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return -6;
    }

    public static void SendConfigData( final String key, final String value )
    {
        try
        {
            // Without a connection the value is dropped with no error signal.
            if( MAGTExtensionAPI._extension == null )
                return;

            MAGTExtensionAPI._extension.SendConfigData( key, value );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public static int UnRegisterEventService( final String appID )
    {
        try
        {
            if( MAGTExtensionAPI._extension == null )
                return -7;

            return MAGTExtensionAPI._extension.UnregisterEventService( appID );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return -6;
    }

    public static int UnregisterAppEventCallback( final IAppEventCallback callback )
    {
        try
        {
            if( MAGTExtensionAPI._extension == null )
                return -7;

            return MAGTExtensionAPI._extension.UnregisterEventCallback( callback );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        return -6;
    }
}
