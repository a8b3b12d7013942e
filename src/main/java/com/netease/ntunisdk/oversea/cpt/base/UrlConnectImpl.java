/*
 * Sends an HTTP GET or POST with form-encoded parameters through HttpURLConnection and returns the
 * status code and raw body in a Response. For POST, encodeQs(Map) turns the parameters into a
 * UTF-8 request body; for GET, encodeQs(String, Map) appends them to the URL. The response is
 * gunzipped when the server reports gzip, falls back to the error stream when the input stream
 * fails, and is collected by inputStreamToByteArray. Success and most exception types are reported
 * to Monitor before connect returns or rethrows as ApiException, and finally releases the
 * connection and stream. encodeJson builds a JSON object from the same kind of map.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.oversea.cpt.tracker.Monitor;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class UrlConnectImpl {
    /**
     * Both timeouts are in milliseconds: 5 s to establish the connection and 10 s of waiting on
     * each read.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;
    private static final String TAG = "OverseaCPT";

    /**
     * Only the exact strings "POST" and "GET" are accepted; any other method throws before a
     * connection is opened.
     */
    public static Response connect(String urlPath, String requestMethod, HashMap<String, String> requestHeaders, HashMap<String, String> params) throws ApiException {
        HttpURLConnection mURLConnection = null;
        InputStream is = null;
        byte[] body = null;
        long startTime = System.currentTimeMillis();
        if ("POST".equals(requestMethod)) {
            // A null params map fails inside encodeQs and is swallowed here, so such a POST goes
            // out with no body.
            try {
                body = encodeQs(params).getBytes("UTF-8");
            } catch (Exception e) {
                // body stays null, the request is sent without one
            }
        } else if ("GET".equals(requestMethod)) {
            // GET parameters are merged into urlPath, so the URL traced and logged below includes
            // the query string.
            urlPath = encodeQs(urlPath, params);
        } else {
            throw new ApiException(2, "not support method:" + requestMethod);
        }
        try {
            mURLConnection = (HttpURLConnection) new URL(urlPath).openConnection();
            // Asking for gzip is why the Content-Encoding check below may need to unwrap the
            // stream.
            mURLConnection.setRequestProperty("Accept-Encoding", "gzip");
            mURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
            mURLConnection.setReadTimeout(READ_TIMEOUT);
            mURLConnection.setRequestMethod(requestMethod);
            // addRequestProperty appends a value rather than replacing it, so a caller-supplied
            // Accept-Encoding sits alongside the gzip default.
            if (requestHeaders != null && requestHeaders.size() > 0) {
                for (String key : requestHeaders.keySet()) {
                    mURLConnection.addRequestProperty(key, requestHeaders.get(key));
                }
            }
            if (body != null) {
                // setDoOutput must precede getOutputStream, and the body must be written before
                // getResponseCode, which completes the request.
                mURLConnection.setDoOutput(true);
                DataOutputStream out = new DataOutputStream(mURLConnection.getOutputStream());
                out.write(body);
                out.close();
            }
            Response ret = new Response();
            ret.code = mURLConnection.getResponseCode();
            String encoding = mURLConnection.getContentEncoding();
            if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
                // getInputStream throws for error statuses such as 404; the error stream is then
                // used and still gunzipped. getErrorStream can return null, which leaves content
                // unset.
                try {
                    is = new GZIPInputStream(mURLConnection.getInputStream());
                } catch (IOException e2) {
                    is = mURLConnection.getErrorStream();
                    if (is != null) {
                        is = new GZIPInputStream(is);
                    }
                }
                if (is != null) {
                    ret.content = inputStreamToByteArray(is);
                }
            } else {
                try {
                    is = mURLConnection.getInputStream();
                } catch (IOException e3) {
                    is = mURLConnection.getErrorStream();
                }
                if (is != null) {
                    ret.content = inputStreamToByteArray(is);
                }
            }
            // Success is traced with the real HTTP status; each exception branch below instead
            // passes -8 plus a second value chosen by exception type.
            Monitor.getInstance().traceServerAPi(requestMethod, ret.code, 0, urlPath, "", "direct", false, startTime);
            Logger.d(requestMethod + ":" + urlPath);
            Logger.d("data:" + (body == null ? "" : new String(body)));
            Logger.d("response:" + new String(ret.content));
            return ret;
        } catch (SSLException e5) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -3, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, e5.getMessage());
        } catch (ConnectException e6) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -1, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, e6.getMessage());
        } catch (UnsupportedEncodingException e9) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -1, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, e9.getMessage());
        } catch (ProtocolException ex3) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -8, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, ex3.getMessage());
        } catch (IllegalAccessError ex) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -5, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, ex.getMessage());
        } catch (NullPointerException ex2) {
            Monitor.getInstance().traceServerAPi(requestMethod, -8, -9, urlPath, "", "direct", false, startTime);
            throw new ApiException(1, ex2.getMessage());
        } catch (Exception e7) {
            // Exceptions not matched above are only logged, with no Monitor trace, before being
            // wrapped.
            Logger.d(requestMethod + ":" + urlPath);
            Logger.e(TAG, e7.getMessage());
            throw new ApiException(1, e7.getMessage());
        } finally {
            // finally runs on both return and throw, so the connection is released and the stream
            // closed on every path.
            if (mURLConnection != null) {
                mURLConnection.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e8) {
                    Log.e(TAG, e8.getMessage());
                }
            }
        }
    }

    /**
     * Copies the stream in 16 KB chunks until read returns -1. It does not close the stream;
     * connect closes it in finally.
     */
    static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] tmp = new byte[16384];
        while (true) {
            int count = inputStream.read(tmp, 0, tmp.length);
            if (count == -1) {
                bos.flush();
                byte[] ret = bos.toByteArray();
                return ret;
            }
            bos.write(tmp, 0, count);
        }
    }

    /**
     * Entries with null or empty values are left out, and put failures are dropped silently; an
     * empty map yields "{}".
     */
    public static String encodeJson(Map<String, String> params) {
        JSONObject jobj = new JSONObject();
        for (Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    jobj.put(key, value);
                } catch (Exception e) {
                }
            }
        }
        return jobj.toString();
    }

    /**
     * The separator depends on whether the builder already has text, so "&" appears only between
     * pairs. Example: {a:"1", b:"", c:"x y"} gives "a=1&c=x+y". Pair order follows the map's
     * iteration order, which a HashMap does not fix.
     */
    public static String encodeQs(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                try {
                    if (!TextUtils.isEmpty(sb.toString())) {
                        sb.append("&");
                    }
                    sb.append(URLEncoder.encode(key, "UTF-8"));
                    sb.append("=");
                    sb.append(URLEncoder.encode(value, "UTF-8"));
                } catch (Exception e) {
                }
            }
        }
        return sb.toString();
    }

    /**
     * Unlike the single-argument overload, this one also skips entries with an empty key. A null
     * or empty map returns url unchanged.
     */
    public static String encodeQs(String url, Map<String, String> params) {
        String ret = url;
        if (!(params == null || params.isEmpty())) {
            StringBuilder sb = new StringBuilder(url);
            for (Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Every key and value is logged, including entries that are then skipped.
                Logger.d(TAG, "key:" + key + ",value:" + value);
                if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                    try {
                        if (sb.toString().contains("?")) {
                            sb.append("&");
                        } else {
                            sb.append("?");
                        }
                        sb.append(URLEncoder.encode(key, "UTF-8"));
                        sb.append("=");
                        sb.append(URLEncoder.encode(value, "UTF-8"));
                    } catch (Exception e) {
                    }
                }
            }
            ret = sb.toString();
        }
        return ret;
    }
}
