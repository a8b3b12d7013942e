/*
 * Plays one sound at a time through a single static MediaPlayer, from either a raw resource id or
 * a string. The string is either an http(s) URL or Base64 audio, and it is first turned into a
 * file in the app cache directory named after the MD5 of the whole string. An existing cached file
 * is reused. A URL is downloaded on an AsyncTask while the calling thread polls for about three
 * seconds. Each player releases itself on completion, and stop releases it early.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MediaPlayerUtil {

    private static final String UX_WIDGET_CACHE_MEDIA_PREFIX = "uxWidgetCacheMedia_";
    /**
     * Shared by both play methods and stop, so starting any sound releases whatever was playing
     * before.
     */
    private static MediaPlayer mediaPlayer = null;

    public static void play(Context context, int id) {
        if (mediaPlayer != null) {
            // The previous player is released before it is replaced.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = MediaPlayer.create(context, id);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releases the player that finished and clears the static field if it still
                // holds it.
                mp.release();
                if (mediaPlayer == mp) {
                    mediaPlayer = null;
                }
            }
        });
        mediaPlayer.start();
    }


    // 支持http
    public static void play(Context context, String url) {
        if (url == null || url.isEmpty()) {
            Log.e("[widget_sdk]", "音频为空");
            return;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // This can block the calling thread for about three seconds while a URL downloads.
        String localPath = getLocalFilePath(context, url);

        // A null path means the audio could not be resolved, so nothing plays, and the earlier
        // player has already been released.
        if (localPath != null) {
            mediaPlayer = MediaPlayer.create(context, Uri.parse(localPath));
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
            });
            mediaPlayer.start();
        }
    }

    private static String getLocalFilePath(Context context, String url) {
        String path;
        File tempDir = context.getCacheDir(); // 缓存到应用的私有目录
        if (!tempDir.exists()) {
            boolean isSuccess = tempDir.mkdirs();
            if (!isSuccess) {
                return null;
            }
        }
        // Any string that starts with "http", including https, is downloaded; any other string is
        // decoded as Base64.
        if (url.startsWith("http")) {
            // The extension is taken from the last dot after the last slash, so a query string
            // after it ends up in the file name, and a URL without one gets no extension.
            int dotIndex = url.lastIndexOf(".");
            String suffix = dotIndex > url.lastIndexOf("/") ? url.substring(dotIndex) : "";
            String filename = UX_WIDGET_CACHE_MEDIA_PREFIX + md5(url) + suffix;
            final String filePath = tempDir.getPath() + File.separator + filename;
            final File file = new File(filePath);
            // A file under the final name is treated as complete and returned without any network
            // access.
            if (file.exists()) {
                Log.i("[widget_sdk]", "读取本地缓存音频成功:" + file.getPath());
                return filePath;
            }

            // The one-element array lets the background task hand back a value: null means still
            // running, "" means failed, and the path means saved.
            final String[] result = {null};
            // The download goes to a .tmp file and is renamed at the end, so a partly written file
            // never sits under the name the cache check accepts.
            final File tmpFile = new File(filePath + ".tmp");
            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {
                    try {
                        URL mURL = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        OutputStream os = new FileOutputStream(tmpFile);
                        byte[] buff = new byte[1024 * 4];
                        int len = 0;
                        while ((len = is.read(buff)) != -1) {
                            os.write(buff, 0, len);
                        }
                        os.flush();
                        os.close();
                        // A failed rename is thrown into the catch below, so the temporary file is
                        // deleted just as it is after a failed download.
                        if (!tmpFile.renameTo(file)) {
                            throw new IOException("rename failed: " + tmpFile.getPath());
                        }
                        Log.i("[widget_sdk]", "保存缓存音频成功:" + file.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        tmpFile.delete();
                    }
                    // After a caught IOException the final file does not exist, so the result
                    // becomes "" and the waiting loop stops early.
                    result[0] = file.exists() ? filePath : "";
                    return "";
                }
            };
            task.execute("");

            int count = 0;
            // Each pass sleeps 3 ms and adds 3, so the loop gives up after 1000 passes, about
            // three seconds. On timeout the task keeps running, and a file it finishes is picked
            // up by the cache check on a later call.
            while (result[0] == null && count < 3000) {
                try {
                    Thread.sleep(3);
                    count += 3;
                } catch (InterruptedException e) {
                    return null;
                }
            }

            if (result[0] != null && !result[0].isEmpty()) {
                path = filePath;
            } else {
                return null;
            }

        } else {
            byte[] decodedBytes = Base64.decode(url, Base64.DEFAULT);
            // The extension is always .mp3, whatever format the decoded bytes hold.
            String filename = UX_WIDGET_CACHE_MEDIA_PREFIX + md5(url) + ".mp3";
            final String filePath = tempDir.getPath() + File.separator + filename;
            final File file = new File(filePath);
            if (file.exists()) {
                Log.i("[widget_sdk]", "读取本地缓存音频成功:" + file.getPath());
                return filePath;
            }

            // The decoded bytes are written straight to the final name, with no temporary file.
            try (OutputStream outputStream = new FileOutputStream(filePath)) {
                outputStream.write(decodedBytes);
                Log.i("[widget_sdk]", "保存缓存音频成功:" + file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            path = filePath;
        }

        return path;
    }

    /**
     * Computes the same padded 32-character hex MD5 as MD5Util.md5; here it keys cache file names.
     */
    public static String md5(String str) {
        try {
            String Algorithm = "MD5"; /* 定义加密算法，有MD5、SHA-1 */
            MessageDigest md5 = MessageDigest.getInstance(Algorithm);
            byte[] digest = md5.digest(str.getBytes());
            String res = new BigInteger(1, digest).toString(16);
            while (res.length() < 32) { // 前补零
                res = "0" + res;
            }
            return res;
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static void stop(Context context) {
        // After release the field is cleared, so a later play call creates a fresh player.
        if (mediaPlayer != null) {
            // The player is stopped before it is released.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
