/*
 * Downloads a GIF by URL into the app cache directory, naming the file from the URL's MD5, and
 * reports through isFinish when the work has ended. It copies the raw bytes without decoding, so
 * getGifFile returns a path and the caller must check that the file exists.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.belnofen.widget.provider.view.support.GifInfo;

public class GifUtil {
    private boolean mIsFinish = false;
    private File file = null;

    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "uxWidgetCacheGif_";

    /**
     * Returns 1 with isFinish already true when the cached file exists; otherwise returns 0 and
     * downloads on a background thread.
     */
    public int downloadFromUrl(Context context, String fileUrl) {
        mIsFinish = false;
        final String gifUrl = fileUrl;
        file = getOutputMediaFile(context, fileUrl);
        if (file != null && file.exists()) {
            Log.i("[widget_sdk]", "读取本地缓存gif成功:" + file.getPath());
            mIsFinish = true;
            return 1;
        }

        AsyncTask<String, String, Integer> logTask = new AsyncTask<String, String, Integer>() {
            @Override
            protected Integer doInBackground(String... arg0) {
                try {
                    URL u = new URL(gifUrl);
                    HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                    // On a non-200 status nothing is written and the file stays absent.
                    if (connection.getResponseCode() != 200) {
                        connection.disconnect();
                    } else {
                        if (file == null) {
                            mIsFinish = true;
                            return 0;
                        }
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        InputStream in = connection.getInputStream();
                        FileOutputStream fos = new FileOutputStream(file);

                        // Copies in 4096-byte chunks until read returns -1.
                        int len = 0;
                        byte[] buffer = new byte[4096];
                        while ((len = in.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.close();
                        in.close();
                        connection.disconnect();
                    }
                    Log.i("[widget_sdk]", "保存缓存gif成功:" + file.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (file != null) {
                        // A partly written file is deleted so a later call does not take it for a
                        // complete cached copy.
                        file.delete();
                    }
                }
                mIsFinish = true;

                return 0;
            }
        };
        logTask.execute("");
        return 0;
    }

    private static void Fix(GifInfo info) {
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public File getGifFile() {
        return file;
    }

    /**
     * Returns null only when the cache directory is missing and cannot be created.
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
