/*
 * Sends JSON bodies by HTTP POST and reads JSON answers in three forms: a direct blocking call, a
 * background call whose result the caller waits for about three seconds, and a fire-and-forget
 * background call. It also copies a URL's body into a file. All three post forms share sendPost,
 * which gives back a parsed object only for status 200 and otherwise logs and returns null.
 */
package org.belnofen.widget.util;

import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtil {
    /**
     * Android rejects network calls on the main thread, so this direct form is run from background
     * tasks here; connecting and reading each time out after 60 seconds.
     */
    public static JSONObject sendPost(String urlWithName, String data, Map<String, String> header) {
        try {
            URL url = new URL(urlWithName);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/json");

            // Extra headers are set after Content-Type, so a Content-Type entry in header replaces
            // the JSON default.
            if (header != null && !header.isEmpty()) {
                for (Map.Entry<String, String> entry : header.entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            conn.connect();

            OutputStream out = conn.getOutputStream();
            // The body is encoded with the platform default charset; getResponseCode below sends
            // the request and waits for the status.
            out.write(data.getBytes());
            if (conn.getResponseCode() == 200) {
                InputStream inputStream = conn.getInputStream();
                if (inputStream != null) {
                    ByteArrayOutputStream string = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        string.write(buffer, 0, len);
                    }

                    out.flush();
                    return JSONObject.parseObject(string.toString());
                } else {
                    Log.e("[widget_sdk]", "inputStream is null");
                }
            } else {
                // For a non-200 reply the error body is only logged, and null is returned.
                Log.e("[widget_sdk]", urlWithName + " : response code is " + conn.getResponseCode());
                InputStream errN = conn.getErrorStream();
                if (errN != null) {
                    ByteArrayOutputStream string = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = errN.read(buffer)) != -1) {
                        string.write(buffer, 0, len);
                    }

                    out.flush();
                    Log.e("[widget_sdk]", urlWithName + " : response content is \n" + string.toString());
                }
            }
        } catch (Exception e) {
            Log.e("[widget_sdk]", "http error:\n" + e.getMessage());
        }
        return null;
    }

    public static JSONObject sendPostAsyncBlock(String url, String content, Map<String, String> headers) {
        // A one-element array lets the background task hand its result back, since the anonymous
        // class can only capture effectively final locals.
        JSONObject[] resArr = {null};
        AsyncTask<String, String, JSONObject> logTask = new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                JSONObject res = HttpUtil.sendPost(url, content, headers);
                resArr[0] = res;
                return res;
            }
        };
        logTask.execute("");
        // 此处休眠3s内循环等待
        int i = 0;
        // Polls every 3 ms and counts 3 per pass, so the wait ends after 1000 passes, at least
        // three seconds. A null from sendPost looks like no answer yet, so failures also wait the
        // full time, and on timeout the task keeps running but its result is dropped.
        while (resArr[0] == null && i < 3000) {
            try {
                Thread.sleep(3);
                i+=3;
            } catch (InterruptedException e) {
                // An interrupt ends the wait at once with null.
                return null;
            }
        }
        return resArr[0];
    }

    /**
     * The result is discarded, so callers learn nothing of failures.
     */
    public static void sendPostAsync(String url, String content, Map<String, String> headers) {
        AsyncTask<String, String, JSONObject> logTask = new AsyncTask<String, String, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                return HttpUtil.sendPost(url, content, headers);
            }
        };
        logTask.execute("");
    }

    /**
     * Returns false without writing on a non-200 status; network and file errors are thrown to the
     * caller, and a partly written file is left in place.
     */
    public static boolean download2File(File file, String gifUrl) throws Exception {
        URL u = new URL(gifUrl);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        if (connection.getResponseCode() != 200) {
            return false;
        } else {
            InputStream in = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);

            int len = 0;
            byte[] buffer = new byte[4096];
            while ((len = in.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            in.close();
            return true;
        }
    }
}
