/*
 * Sends a JSON body by POST on a pooled background thread and passes the text reply to an
 * HttpCallback. post returns at once; the worker opens the connection, applies the JSON content
 * type and any extra headers, and writes the body as UTF-8. It then reads the reply, unzipping it
 * when the server marks it gzip. On success the callback gets the response code and body; on any
 * exception it gets the throwable and the exception message instead, and in both cases
 * processResult runs on the worker thread, not the caller's.
 */
package com.netease.ntunisdk.ngbillingassistant.utils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.CachedThreadPoolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtil {

    private static final String TAG = HttpUtil.class.getSimpleName();

    private static final String CHARSET_UTF8 = "utf-8";
    private static final String ENCODING_GZIP = "gzip";   //gzip压缩编码

    public static void post(final String url, final String strJson, final String transParam, final Map<String, String> headers, final HttpCallback cb) {

        CachedThreadPoolUtil.getInstance().exec(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader reader;
                try {
                    //初始化连接
                    conn = (HttpURLConnection) new URL(url).openConnection();

                    //配置输入输出流，写输入流
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    // Timeouts are in milliseconds: 5 s to connect and 10 s to read, after which
                    // the exception path reports to the callback.
                    conn.setConnectTimeout(5000); // 5s
                    conn.setReadTimeout(10000);   // 10s
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-type", "application/json;charset=" + CHARSET_UTF8);

                    //设置自定义请求Header
                    if (headers != null && !headers.isEmpty()) {
                        for (Map.Entry<String, String> e : headers.entrySet()) {
                            conn.setRequestProperty(e.getKey(), e.getValue());
                        }
                    }

                    conn.connect();

                    OutputStream out = conn.getOutputStream();
                    out.write(strJson.getBytes(CHARSET_UTF8));
                    out.flush();
                    out.close();

                    //处理返回数据
                    String encoding = conn.getContentEncoding();
                    UniSdkUtils.d(TAG, "post, encoding=" + encoding);

                    InputStreamReader isr;
                    // Only a Content-Encoding of gzip, in any case, is unzipped; a missing header
                    // gives null and the stream is read as is.
                    if (ENCODING_GZIP.equalsIgnoreCase(encoding)) {
                        isr = new InputStreamReader(new GZIPInputStream(conn.getInputStream()), CHARSET_UTF8);
                    } else {
                        isr = new InputStreamReader(conn.getInputStream(), CHARSET_UTF8);
                    }

                    // The response code is read after getInputStream, which throws for an error
                    // status, so an error reply reaches the callback through the catch with
                    // responseCode left at -1.
                    int responeCode = conn.getResponseCode();
                    reader = new BufferedReader(isr);
                    StringBuffer buf = new StringBuffer();
                    String line;
                    // readLine drops line breaks, so a multi-line body arrives joined into one
                    // line.
                    while ((line = reader.readLine()) != null) {
                        buf.append(line);
                    }
                    String response = buf.toString();

                    if (cb != null) {
                        cb.responseCode = responeCode;
                        cb.processResult(response, transParam);
                    }

                    isr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (cb != null) {
                        cb.throwable = e;
                        cb.processResult(e.getMessage(), transParam);
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
