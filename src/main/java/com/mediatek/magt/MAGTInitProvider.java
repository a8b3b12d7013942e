/*
 * Content provider used as a startup hook: it serves no data, and its onCreate gathers client
 * identity and starts native initialization. Loading the class loads the native library under
 * NativeHolder.lock and passes it the SDK version code. initMAGTData fills the shared static
 * initCache with the lowercase package name, a death-listener Binder, a feature mask and the first
 * signing signature, starts binding the companion license service, initializes display info and
 * finally hands the cache to NativeHolder.initialize; other classes read initCache afterwards.
 * shutdown releases the service handle and unbinds the license connection.
 */
package com.mediatek.magt;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import com.mediatek.magt.impl.NativeLibImpl;
import com.mediatek.magtlicense.MAGTAppLicense;

public final class MAGTInitProvider extends ContentProvider
{
    /**
     * Being true, it disables the context null check in initMAGTData; a null context then fails at
     * getApplicationContext and the method returns false.
     */
    private static final boolean $assertionsOff = true;
    public static PackageManager packageManager = null;
    /**
     * Shared with MAGTAuth and MAGTExtensionAPI, which read its package name, signature and death
     * listener.
     */
    public static MAGTInitCache initCache = new MAGTInitCache();

    public static MAGTService service = null;
    public static int serviceId = 0;

    static
    {
        synchronized( NativeHolder.lock )
        {
            if( NativeHolder.library == null )
            {
                System.loadLibrary( "magtsdk" );
                NativeHolder.library = new NativeLibImpl();
            }
        }

        int sdkVersion = MAGTVersion.SDKVersion.ToCode();
        NativeLibImpl library = NativeHolder.library;
        if( library != null )
            library.initSDKVersion( sdkVersion );
    }

    @Override
    public final void attachInfo( Context context, ProviderInfo info )
    {
        if( info == null )
            throw new NullPointerException( "MAGTInitProvider ProviderInfo cannot be null." );

        // An authority equal to the class name is rejected, so the provider never attaches with
        // it.
        if( "com.mediatek.magt.MAGTInitProvider".equals( info.authority ) )
        {
            throw new IllegalStateException(
                    "Incorrect provider authority in manifest. Most likely due to a " + "missing applicationId variable in application's build.gradle." );
        }

        super.attachInfo( context, info );
    }

    @Override
    public final void shutdown()
    {
        try
        {
            // Service and id are cleared together, so a second shutdown skips releaseService.
            if( MAGTInitProvider.service != null )
            {
                MAGTInitProvider.service.releaseService( serviceId );
                MAGTInitProvider.service = null;
                serviceId = 0;
            }

            // Unbinds only when MAGTAppLicense.connection currently holds a service.
            if( MAGTAppLicense.connection.service != null )
                getContext().unbindService( MAGTAppLicense.connection );
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    public static boolean initMAGTData( final Context context )
    {
        boolean result = false;
        try
        {
            // Context
            if( !$assertionsOff && context == null )
                throw new AssertionError();

            // On Application Create
            Application application = (Application) context.getApplicationContext();
            if( application != null )
            {
                Log.d( "MAGTInitProvider", String.format( "Register Lifecycle Observer on %s", application.getPackageName() ) );
                // Observes activity lifecycle for the whole application from startup onward.
                application.registerActivityLifecycleCallbacks( new LifecycleObserver() );
            }

            packageManager = context.getPackageManager();

            // Init Info
            final String packageName = context.getPackageName();
            // Lowercased here; MAGTAuth.ObtainValidLicense lowercases the same way, so both
            // digests see the same bytes.
            initCache.packageName = packageName.toLowerCase();
            initCache.clientDeathListener = new Binder();
            initCache.featureReq = 0x0FFFFFFF;

            // Bind license service
            Intent mIntent = new Intent();
            mIntent.setPackage("com.mediatek.magtdevtoolkit");
            mIntent.setClassName( "com.mediatek.magtdevtoolkit", "com.mediatek.magtext.AppLicenseHubService" );
            mIntent.setAction( "LicenseReader" );
            // True only means binding has started; the connection object receives its service
            // later, and shutdown checks that service before unbinding.
            if( context.bindService( mIntent, MAGTAppLicense.connection, Context.BIND_AUTO_CREATE ))
                Log.d("MAGTInitProvider", String.format("[%s] License service is found and in connection...", packageName));

            // Signature
            PackageInfo packageInfo = packageManager.getPackageInfo( packageName,
                    PackageManager.GET_SIGNATURES );
            Signature[] signatures = packageInfo.signatures;
            // Only the first signing signature is kept; with none, signature is left as it was and
            // MAGTExtensionAPI later substitutes 20 bytes.
            if( signatures != null && signatures.length > 0 )
                initCache.signature = signatures[ 0 ].toByteArray();

            // Display
            new DisplayProvider().init( context );

            // Native
            result = NativeHolder.initialize( initCache ) == 0;
        }
        catch( PackageManager.NameNotFoundException ex )
        {
            ex.printStackTrace();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // True only when NativeHolder.initialize returned 0; any exception above leaves it false.
        return result;
    }

    /**
     * The data operations are inert: nothing is stored, queries return null and counts are 0.
     */
    @Override
    public final int delete( Uri uri, String selection, String[] selectionArgs )
    {
        return 0;
    }

    @Override
    public final String getType( Uri arg )
    {
        return null;
    }

    @Override
    public final Uri insert( Uri uri, ContentValues values )
    {
        return null;
    }

    @Override
    public final boolean onCreate()
    {
        // Android creates providers before calling Application.onCreate, so this init runs early
        // in process startup and its result is the provider's.
        return initMAGTData( this.getContext() );
    }

    @Override
    public final Cursor query( Uri arg0, String[] arg1, String arg2, String[] arg3,
            String arg4 )
    {
        return null;
    }

    @Override
    public final int update( Uri arg0, ContentValues arg1, String arg2, String[] arg3 )
    {
        return 0;
    }
}
