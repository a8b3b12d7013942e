/*
 * Fetches an image by URL for one caller and keeps a PNG copy in the app cache directory, under a
 * name derived from the URL's MD5, so later calls decode the file instead of downloading. Each
 * instance holds one result: downloadFromUrl starts the work, isFinish turns true once it ends,
 * and getBitMap then returns the decoded image or null. A static helper turns Base64 text into a
 * bitmap.
 */
package org.belnofen.widget.util;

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
import java.net.HttpURLConnection;
import java.net.URL;

public class BitMapUtil {

    private boolean mIsFinish = false;
    private Bitmap bitmaps = null;

    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "uxWidgetCacheImage_";

    /**
     * Decodes the bytes, re-encodes them as lossless PNG and decodes that copy; undecodable input
     * leaves bitmap null, the compress call throws, and null is returned.
     */
    public static Bitmap decodeBase64ToBitmap(String base64Data) {
        try {
            byte[] bytes = android.util.Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] appicon = baos.toByteArray();// 转为byte数组
            return BitmapFactory.decodeByteArray(appicon, 0, appicon.length);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns 1 when the cached file exists, after decoding it on the calling thread with isFinish
     * already true, though getBitMap may still be null if the file does not decode. Otherwise it
     * returns 0 at once and the result arrives later on a background thread, so callers poll
     * isFinish before reading getBitMap.
     */
    public int downloadFromUrl(Context context, String fileUrl) {
        mIsFinish = false;
        final String url = fileUrl;
        File tmp = getOutputMediaFile(context, fileUrl);
        if (tmp != null && tmp.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmaps = BitmapFactory.decodeFile(tmp.getPath(), options);
            Log.i("[widget_sdk]", "读取本地缓存图片成功:" + tmp.getPath());
            mIsFinish = true;
            return 1;
        }
        AsyncTask<String, String, Integer> logTask = new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... arg0) {
                try {
                    URL fUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) fUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // The bitmap is kept even when the cache file cannot be written afterwards, so
                    // getBitMap still returns it.
                    bitmaps = BitmapFactory.decodeStream(is, null, options);
                    Log.i("[widget_sdk]", "下载图片成功:" + url);
                    // Without a cache directory or a decoded image, nothing is written to the cache.
                    if (tmp == null || bitmaps == null) {
                        mIsFinish = true;
                        return 0;
                    }
                    if (!tmp.exists()) {
                        tmp.createNewFile();
                    }
                    FileOutputStream out = new FileOutputStream(tmp);
                    // Re-encoding as PNG at quality 100 stores the decoded pixels losslessly,
                    // whatever format the server sent.
                    bitmaps.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                    Log.i("[widget_sdk]", "保存缓存图片成功:" + tmp.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after an exception too, so isFinish becomes true whether or not the
                // image arrived.
                mIsFinish = true;
                return 0;
            }
        };
        logTask.execute("");
        return 0;
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public Bitmap getBitMap() {
        return bitmaps;
    }

    /**
     * Returns null only when the cache directory is missing and cannot be created; the file itself
     * is not created here.
     */
    private static File getOutputMediaFile(Context context, String url) {
        String path = UX_WIDGET_CACHE_IMAGE_PREFIX + MD5Util.md5(url);
        final File dir = context.getCacheDir();

        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }

        return new File(dir.getPath() + File.separator + path);
    }
}
