/*
 * Routes per-type data exchange calls from the native library to one handler per type. Class
 * loading first makes sure the native library is loaded under NativeHolder.lock, then allocates an
 * object of each supported type with num 100 and registers the singleton Instance as the native
 * callback target. Every IDataExchange method checks the type against the range 1 to 11 and
 * forwards to the handler at index type - 1, returning null or -1 when the type is outside it.
 */
package com.mediatek.magt;

import android.util.Log;

import com.mediatek.magt.impl.NativeLibImpl;

final class MAGTDataExchange implements IDataExchange
{
    public static final String TAG = "MAGTServiceDataExchange";
    public static final int[] SupportTypes = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };

    private final IDataExchange[] exchangers;
    /**
     * Keeps the objects allocated at class load, indexed the same way as exchangers.
     */
    private static final Object[] sharedDataList = new Object[ SupportTypes.length ];

    /**
     * Must stay declared above the static block: static initializers run in text order, so
     * Instance has to exist before the block reads its exchangers.
     */
    public static final MAGTDataExchange Instance = new MAGTDataExchange();

    static
    {
        // Shares NativeHolder.lock with MAGTInitProvider, so the library is loaded and wrapped
        // once whichever class loads first.
        synchronized( NativeHolder.lock )
        {
            if( NativeHolder.library == null )
            {
                System.loadLibrary( "magtsdk" );
                NativeHolder.library = new NativeLibImpl();
            }
        }

        Log.d( TAG, "Register Data Exchanges" );
        try
        {
            for( int type = 0; type < SupportTypes.length; ++type )
            {
                sharedDataList[ type ] = Instance.exchangers[ type ].Alloc( SupportTypes[ type ], 100 );
            }

            // Native code receives the type list and calls back into Instance, which then
            // dispatches by type.
            if( NativeHolder.library != null )
                NativeHolder.library.RegisterDataExchangeCallbacks( SupportTypes, Instance );
        }
        catch( SecurityException ex )
        {
            ex.printStackTrace();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    /**
     * Entry i serves type i + 1, so type 3 goes to IntArrayExchange; adding a type means extending
     * this array, SupportTypes and the bound 12 checked in each method.
     */
    public MAGTDataExchange()
    {
        // One exchanger per supported type, indexed by type - 1
        this.exchangers = new IDataExchange[] {
                new CharArrayExchange(),
                new ShortArrayExchange(),
                new IntArrayExchange(),
                new LongArrayExchange(),
                new FloatArrayExchange(),
                new DoubleArrayExchange(),
                new BinaryArrayExchange(),
                new CharMatrixExchange(),
                new ShortMatrixExchange(),
                new IntMatrixExchange(),
                new RgbxExchange()
        };
    }

    public Object Alloc( int type, int num )
    {
        if( type <= 0 || type >= 12 )
            return null;
        IDataExchange exchange = this.exchangers[ type - 1 ];
        if( exchange == null )
            return null;
        return exchange.Alloc( type, num );
    }

    public int ExportData( Object obj, int type, int[] buffer, int msg_id, int num )
    {
        if( type <= 0 || type >= 12 )
            return -1;

        IDataExchange exchange = this.exchangers[ type - 1 ];
        if( exchange == null )
            return -1;

        return exchange.ExportData( obj, type, buffer, msg_id, num );
    }

    public int ExportData64( Object obj, int type, long[] buffer, int msg_id, int num )
    {
        if( type <= 0 || type >= 12 )
            return -1;

        IDataExchange exchange = this.exchangers[ type - 1 ];
        if( exchange == null )
            return -1;

        return exchange.ExportData64( obj, type, buffer, msg_id, num );
    }

    public int[] GetSupportTypes()
    {
        return SupportTypes;
    }

    public int SetupObject( Object obj, int type, int[] buffer, int msg_id, int num )
    {
        if( type <= 0 || type >= 12 )
            return -1;

        IDataExchange exchange = this.exchangers[ type - 1 ];
        if( exchange == null )
            return -1;

        return exchange.SetupObject( obj, type, buffer, msg_id, num );
    }

    public int SetupObject64( Object obj, int type, long[] buffer, int msg_id, int num )

    {
        if( type <= 0 || type >= 12 )
            return -1;

        IDataExchange exchange = this.exchangers[ type - 1 ];
        if( exchange == null )
            return -1;

        return exchange.SetupObject64( obj, type, buffer, msg_id, num );
    }
}
