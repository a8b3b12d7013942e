/*
 * Keeps decoded bitmaps in a shared two-level cache: a size-bounded in-memory LRU and a disk LRU
 * in the app files directory. Bitmaps enter only through addBitmap, into memory. Whenever the
 * memory cache drops an entry, by eviction, replacement or removal, its hook writes that bitmap to
 * disk as JPEG under an MD5-derived file name. get looks in memory first and falls back to
 * decoding from disk. release empties and deletes both levels, and the next getBitmapCache call
 * then builds a fresh instance.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存类
 */
public class BitmapCache {

    private final String TAG = "BitmapCache";

    /**
     * Shared instance, rebuilt by getBitmapCache whenever it or either of its caches is null, as
     * after release.
     */
    private static BitmapCache bitmapCache;
    /**
     * 单例模式获取对象
     * 内存缓存
     * @param context
     * @return
     */
    public static BitmapCache getBitmapCache(Context context) {
        if (bitmapCache == null || bitmapCache.ramCache == null || bitmapCache.romCache == null) {
            synchronized (BitmapCache.class) {
                // The tests are repeated after taking the class lock, so a thread that waited does
                // not replace an instance another thread built meanwhile.
                if (bitmapCache == null || bitmapCache.ramCache == null || bitmapCache.romCache == null) {
                    bitmapCache = new BitmapCache(context);
                }
            }
        }
        return bitmapCache;
    }

    /**
     * Memory level; null after release.
     */
    private LruCache<String, Bitmap> ramCache;
    /**
     * Disk level; null when the directory could not be created or opening failed, and then get
     * returns null for every key.
     */
    private DiskLruCache romCache;

    /**
     * Memory budget in bytes as counted by sizeOf: 10,485,760, so a single 1080x1920 ARGB_8888
     * bitmap (8,294,400 bytes) nearly fills it.
     */
    private int MAX_SIZE = 10 * 1024 * 1024;
    /**
     * Disk budget of 104,857,600 bytes, enforced by DiskLruCache itself.
     */
    private final long DISK_CACHE_SIZE = 100 * 1024 * 1024;

    public BitmapCache(Context context) {
        File cacheDir = new File(context.getApplicationContext().getFilesDir(), "pic_edit_cache");
        try {
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                // App version 1 and one value per entry, so each entry's single value is written
                // and read at index 0.
                romCache = DiskLruCache.open(cacheDir, 1, 1, DISK_CACHE_SIZE);
            } else {
                romCache = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.e( TAG, "romCache init: " + e.getMessage());
            romCache = null;
        }
        // sizeOf counts pixel bytes, so MAX_SIZE limits memory use rather than the number of
        // entries.
        ramCache = new LruCache<String, Bitmap>(MAX_SIZE) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                //获取缓存对象的大小
                return value.getByteCount();
            }

            //当缓存的内存已经满了或者达到缓存的最大值，系统会删除内存中缓存的对象的时候，会自动调用entryRemoved这个方法，
            // 所以我们需要重写这个方法，对于即将被删除的缓存对象，我们可以将它存到硬盘缓存中去
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // LruCache calls this for evictions, explicit removes and puts that replace a key,
                // so every bitmap leaving memory is copied to disk if the disk cache is open.
                DiskLruCache.Editor editor = null;
                OutputStream out = null;
                try {
                    if (romCache == null) {
                        return;
                    }
                    //获取key值
                    String k = hashKeyForDisk(key);
                    //编辑缓存
                    editor = romCache.edit(k);
                    // edit returns null while another edit of the same key is still open, and then
                    // nothing is written.
                    if (editor == null) {
                        return;
                    }
                    //存入硬盘文件
                    out = editor.newOutputStream(0);
                    // Quality 100 JPEG; the disk copy does not keep transparency.
                    oldValue.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    //提交
                    editor.commit();
                }
                catch (IOException e) {
                    e.printStackTrace();
                    if (editor != null) {
                        try {
                            // Abort discards the partly written entry so a broken file is never
                            // served by get.
                            editor.abort();
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                }
                finally {
                    if (out != null) {
                        try {
                            out.close();
                        }
                        catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
            }

        };
    }

    /**
     * 获取缓存  如果内存中没有就去硬盘缓存中获取  如果硬盘缓存也没有就返回空
     * @param key
     * @return
     */
    public synchronized Bitmap get(String key)  {
        // Both levels must exist, so a failed disk open makes every lookup miss, even for bitmaps
        // held in memory.
        if(ramCache == null || romCache == null){
            return null;
        }
        Bitmap b = ramCache.get(key);
        if (b == null) {
            //如果内存中没有就去硬盘缓存中获取
            try {
                // The same hashed name as entryRemoved uses, so a bitmap written on eviction is
                // found here.
                String k = hashKeyForDisk(key);
                DiskLruCache.Snapshot snapshot = romCache.get(k);
                if (snapshot != null) {
                    try {
                        // A disk hit is returned but not put back into memory, so each later miss
                        // decodes the file again.
                        b = BitmapFactory.decodeStream(snapshot.getInputStream(0));
                    } finally {
                        // Closed in finally so the snapshot's stream is released even when
                        // decoding throws.
                        snapshot.close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return b;
    }

    /**
     * 添加bitmap缓存
     * @param key
     * @param bitmap
     */
    public synchronized void addBitmap(String key, Bitmap bitmap) {
        // Empty keys and null bitmaps are dropped silently.
        if (TextUtils.isEmpty(key) || bitmap == null || ramCache == null) {
            return;
        }
        // Putting a key that is already present drops the old bitmap through entryRemoved, which
        // writes it to disk.
        ramCache.put(key, bitmap);
    }

    /**
     * 清除缓存
     * @param key
     */
    public synchronized void removeBitmap(String key) {
        if(ramCache == null){
            return;
        }
        // remove runs entryRemoved before it returns, so the bitmap is compressed to disk before
        // recycle frees its pixels; the recycled bitmap must not be drawn again.
        Bitmap remove = ramCache.remove(key);
        if(remove != null){
            remove.recycle();
        }
    }

    // 将key做MD5摘要后作为硬盘缓存的文件名
    private String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 yields 16 bytes, i.e. 32 hex characters, a file name valid for any key; the key
            // bytes use the platform default charset.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        }
        catch (NoSuchAlgorithmException e) {
            // Fallback name is the decimal hashCode, which can be negative, e.g. "-123".
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF stops sign extension: byte -1 becomes 255, giving "ff", not
            // "ffffffff".
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                // Pads to two digits, e.g. byte 10 gives "a", stored as "0a".
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public synchronized void release(){
        // evictAll runs entryRemoved for every entry, writing each to disk just before delete
        // wipes the disk cache below.
        ramCache.evictAll();
        ramCache = null;
        try {
            if(romCache != null){
                // delete removes every cached file.
                romCache.delete();
                romCache.close();
                romCache = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "release e: " + e.getMessage());
        }
    }
}
