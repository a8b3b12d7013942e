/*
 * Derives authenticated license bytes from an app license. Both methods return null when
 * MAGTService.checkLicense reports 1, use a new 20-byte array for a null or empty license, and
 * otherwise MD5-hash LicenseDigest.derive(appID) followed by the package name. LoadLicense keeps
 * its result on the shared MAGTInitProvider.initCache and lets the native library, when loaded,
 * turn the digest into license data; ObtainValidLicense uses a private cache and LicenseBridge.
 */
package com.mediatek.magt;

import com.mediatek.magt.bridge.BridgeResult;
import com.mediatek.magt.bridge.LicenseBridge;
import com.mediatek.magt.impl.NativeLibImpl;
import com.mediatek.magtlicense.LicenseDigest;

import java.security.MessageDigest;

public class MAGTAuth
{
    public static byte[] LoadLicense( final int appID, final byte[] appLicense )
    {
        if( MAGTInitProvider.initCache == null )
            MAGTInitProvider.initCache = new MAGTInitCache();

        MAGTInitCache initCache = MAGTInitProvider.initCache;
        try
        {
            if( appLicense == null || appLicense.length == 0 )
            {
                // Empty license case
                initCache.appLicense = new byte[ 20 ];
            }
            else
            {
                if(MAGTService.checkLicense(appLicense) == 1)
                {
                    return null;
                }

                // Copied so later changes to the caller's array do not reach the cache; if a later
                // step throws, this copy is what the method returns.
                initCache.appLicense = appLicense.clone();

                MessageDigest hashAlg = MessageDigest.getInstance( "MD5" );
                if( hashAlg != null )
                {
                    hashAlg.update( LicenseDigest.derive( appID ) );
                    // Relies on packageName already being set on the shared cache, as initMAGTData
                    // does; getBytes uses the platform default charset.
                    hashAlg.update( initCache.packageName.getBytes() );

                    // Authenticate license
                    byte[] digest = hashAlg.digest();
                    NativeLibImpl library = NativeHolder.library;
                    // Without a loaded native library the raw 16-byte MD5 digest itself becomes
                    // the stored license.
                    initCache.appLicense = library != null ? library.loadMAGTNativeLicData( initCache, digest ) : digest;
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        return initCache != null ? initCache.appLicense : null;
    }

    public static byte[] ObtainValidLicense( final int appID, final String packageName, final byte[] appLicense )
    {
        if( MAGTInitProvider.initCache == null )
            MAGTInitProvider.initCache = new MAGTInitCache();

        BridgeResult authResult = new BridgeResult();
        MAGTInitCache initCache = new MAGTInitCache();
        try
        {
            // Lowercased to match how initMAGTData stores the name; a null packageName throws here
            // and is caught below.
            initCache.packageName = packageName.toLowerCase();

            if( appLicense == null || appLicense.length == 0 )
            {
                // Empty license case
                initCache.appLicense = new byte[ 20 ];
            }
            else
            {
                if( MAGTService.checkLicense( appLicense ) == 1 )
                    return null;

                initCache.appLicense = appLicense.clone();

                MessageDigest hashAlg = MessageDigest.getInstance( "MD5" );
                if( hashAlg != null )
                {
                    hashAlg.update( LicenseDigest.derive( appID ) );
                    hashAlg.update( initCache.packageName.getBytes() );

                    // Authenticate license
                    initCache.appLicense = LicenseBridge.resolve( initCache, hashAlg.digest(), authResult );
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }

        // Only authResult decides: the license is returned when LicenseBridge.resolve reported
        // success, otherwise null.
        return authResult.success ? initCache.appLicense : null;
    }
}
