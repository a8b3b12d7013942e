/*
 * Loads widget images either from Base64 text or from a URL, with a disk cache for the URL case.
 * downloadFromUrl starts an AsyncTask that looks for a cached file in the app cache directory. The
 * file name is a fixed prefix plus the hex MD5 of the URL. If the file exists, the task decodes
 * it; otherwise it downloads and decodes the image, then saves it there as PNG. Callers poll
 * isFinish() until it turns true, then read getBitMap(), which is null if loading failed.
 */
package org.belnofen.widget.parse.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BitMapUtil {

    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "uxWidgetCacheImage_";

    /**
     * Set to false when each download starts and to true on every return of the background task,
     * including after a caught exception; it is volatile so the polling thread sees the change.
     */
    private volatile boolean mIsFinish = false;
    /**
     * Written only by the background task; two overlapping downloads on one instance both write
     * here, and the last to finish wins.
     */
    private volatile Bitmap bitmaps = null;


    /**
     * Decodes the Base64 bytes, re-encodes the bitmap as PNG at quality 100 and decodes that
     * again. If the bytes are not an image, the first decode gives null, compress throws, and null
     * is returned.
     */
    public static Bitmap decodeBase64ToBitmap(String base64) {
        Bitmap bitmap = null;
        try {
            byte base64Data[] = Base64.decode(base64, Base64.DEFAULT);
            Bitmap b1 = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.length);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            b1.compress(Bitmap.CompressFormat.PNG, 100, os);
            byte baseData[] = os.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(baseData, 0, baseData.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void downloadFromUrl(final Context context, final String url) {
        mIsFinish = false;
        AsyncTask<String, String, Integer> task = new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    // Null only when the cache directory is missing and cannot be created; a
                    // non-null file may not exist yet.
                    File cacheFile = getOutputMediaFile(context, url);
                    // cacheFile 存在
                    if (cacheFile != null && cacheFile.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmaps = BitmapFactory.decodeFile(cacheFile.getPath(), options);

                        Log.i("[UXWidget]", "读取缓存图片成功:" + cacheFile.getPath());
                        mIsFinish = true;
                        return 0;
                    }

                    URL aURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmaps = BitmapFactory.decodeStream(is, null, options);
                    Log.i("[UXWidget]", "下载图片成功:" + url);

                    // A null cacheFile means the cache directory could not be created; the image is
                    // still returned, just not stored. A null bitmap is never stored.
                    if (cacheFile == null || bitmaps == null) {
                        mIsFinish = true;
                        return 0;
                    }
                    if (!cacheFile.exists()) {
                        cacheFile.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(cacheFile);
                    bitmaps.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    Log.i("[UXWidget]", "保存缓存图片成功:" + cacheFile.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after the file is saved or after a caught exception, so pollers still
                // see completion when the load fails.
                mIsFinish = true;
                return 0;
            }
        };
        task.execute("");
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public Bitmap getBitMap() {
        return bitmaps;
    }

    private static File getOutputMediaFile(Context context, String url) {
        String cacheFileName = UX_WIDGET_CACHE_IMAGE_PREFIX + md5(url);

        File cacheDir = context.getCacheDir();
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                return null;
            }
        }
        File cacheFile = new File(cacheDir.getPath() + File.separator + cacheFileName);

        return cacheFile;
    }

    /**
     * BigInteger with signum 1 reads the digest as unsigned. Its toString(16) drops leading zeros,
     * so the loop pads the result back to 32 digits; a digest starting with 0x0a gives 31 digits
     * plus one leading 0.
     */
    public static String md5(String url) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(url.getBytes());
            byte[] b = md.digest();
            BigInteger bigInt = new BigInteger(1, b);
            result = bigInt.toString(16);
            while (result.length() < 32){
                result =  "0" + result;
            }
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }
}
