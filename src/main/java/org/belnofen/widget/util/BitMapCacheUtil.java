/*
 * Keeps up to 32 bitmaps by key in one process-wide LRU cache, dropping the least recently used
 * entry when a 33rd is added.
 */
package org.belnofen.widget.util;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitMapCacheUtil {

    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(32);

    public static Bitmap getBitmap(String key){
        return bitmapCache.get(key);
    }

    public static void putBitmap(String key , Bitmap bitmap){
        bitmapCache.put(key, bitmap);
    }
}
