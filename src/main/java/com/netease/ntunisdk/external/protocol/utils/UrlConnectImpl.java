/*
 * Sends blocking HTTP GET and POST requests through HttpURLConnection and reads the replies as
 * UTF-8 text, unzipping the body when the server reports gzip encoding. fetch returns a Response
 * holding the status code, the header map and the body split into lines, and sets the status to
 * 500 on any exception. post joins the body into one string, which stays null if an exception
 * occurs. Each call opens, reads and disconnects its own connection, so calls share no state.
 */
package com.netease.ntunisdk.external.protocol.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * UrlConnect的简单get/post实现 调用方法：调用方要处理HTTP状态码 GET： Response resp = UrlConnectImpl.fetch(url,
 * requestProperties); POST： String content = UrlConnectImpl.post(url,
 * requestProperties, postData);
 *
 */
public class UrlConnectImpl {
    /**
     * Tag passed with every logging call in this class.
     */
    private static final String TAG = "P-NetWork";
    private static final String CHARSET = "utf-8";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    /**
     * Timeouts in milliseconds: 5 s to connect, then 10 s for each read.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Callers must check the status in the result themselves, because error replies are returned
     * rather than thrown.
     */
    public static Response fetch(String url, HashMap<String, String> requestProperties) {
        Response resp = new Response();
        HttpURLConnection connection = null;
        InputStreamReader read = null;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            // Asks for a compressed body, which the gzip check below decodes.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod(METHOD_GET);
            if (requestProperties != null && requestProperties.size() > 0) {
                for (String key : requestProperties.keySet()) {
                    // addRequestProperty adds a value rather than replacing one, so a caller's
                    // Accept-Encoding is sent alongside the gzip entry.
                    connection.addRequestProperty(key, requestProperties.get(key));
                }
            }
            // Calling getResponseCode is what sends the request and reads the status line.
            int stat = connection.getResponseCode();
            resp.setStatus(stat);
            String contentEncode = connection.getContentEncoding();
            resp.setHeader(connection.getHeaderFields());
            // A 304 reply has no body, so only the status and headers are returned; the finally
            // block still disconnects.
            if (stat == 304) {
                return resp;
            }
            if (contentEncode != null && contentEncode.equalsIgnoreCase("gzip")) {
                read = new InputStreamReader(new GZIPInputStream(connection.getInputStream()), CHARSET);
            } else {
                read = new InputStreamReader(connection.getInputStream(), CHARSET);
            }
            // readLine drops the line terminators, so content holds lines without newlines.
            BufferedReader breader = new BufferedReader(read);
            String line;
            ArrayList<String> content = new ArrayList<>();
            while ((line = breader.readLine()) != null) {
                content.add(line);
            }
            resp.setContent(content);
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
            resp.setStatus(500);
        } finally {
            // The finally block runs on every path, including the early 304 return.
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (read != null) {
                    read.close();
                }
            } catch (IOException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return resp;
    }

    public static String post(String url, byte data[]) {
        // Same as the three-argument form with no extra headers.
        return post(url, null, data);
    }

    public static String post(String url, HashMap<String, String> requestProperties, byte data[]) {
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        InputStreamReader read = null;
        String content = null;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod(METHOD_POST);
            if (requestProperties != null && requestProperties.size() > 0) {
                for (String key : requestProperties.keySet()) {
                    connection.addRequestProperty(key, requestProperties.get(key));
                }
            }
            // With null data no body is written, but the method is still POST.
            if (data != null) {
                connection.setDoOutput(true);
                out = new DataOutputStream(connection.getOutputStream());
                out.write(data);
                // The stream is closed before getResponseCode so the full body is sent first.
                out.close();
            }
            L.e(TAG, "response:" + connection.getResponseCode() + ",method:" + connection.getRequestMethod());
            String contentEncode = connection.getContentEncoding();
            if (contentEncode != null && contentEncode.equalsIgnoreCase("gzip")) {
                read = new InputStreamReader(new GZIPInputStream(connection.getInputStream()), CHARSET);
            } else {
                read = new InputStreamReader(connection.getInputStream(), CHARSET);
            }
            String line;
            BufferedReader breader = new BufferedReader(read);
            StringBuffer buffer = new StringBuffer();
            while ((line = breader.readLine()) != null) {
                // Lines are appended with no separator, so a body of "a\nb" becomes "ab".
                buffer.append(line);
            }
            content = buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (read != null) {
                    read.close();
                }
            } catch (IOException e) {
                L.e(TAG, e.getMessage());
            }
        }
        return content;
    }
}
