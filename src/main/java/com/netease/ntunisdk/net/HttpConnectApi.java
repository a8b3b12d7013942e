/*
 * Runs one blocking HTTP exchange described by a Request and an HttpConfig, and fills a Response
 * supplied by the caller. connect opens and configures the connection, adds the request headers,
 * writes the framed body, then reads the status code, the response headers and the body, falling
 * back to the error stream, before asking the response to parse its raw text. Failures are not
 * thrown: each caught exception type becomes a negative code from HttpErrorCode stored in the
 * response. Streams and the connection are released in finally, whatever the outcome.
 */
package com.netease.ntunisdk.net;

import android.util.Log;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class HttpConnectApi {

    private static final String TAG = "OpenChat";

    public static final String GET = "GET";
    public static final String OPTIONS = "OPTIONS";
    public static final String HEAD = "HEAD";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String TRACE = "TRACE";

    /**
     * SOURCE retention means the compiler discards this annotation, so it has no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpMethod {
    }

    public final HttpConfig httpConfig;
    public final Request request;

    public HttpConnectApi(Request request) {
        this(HttpConfig.getDefaultConfig(), request);
    }

    public HttpConnectApi(HttpConfig httpConfig, Request request) {
        this.httpConfig = httpConfig;
        this.request = request;
    }

    /**
     * Chunk size for each read; the whole body is still gathered in memory before conversion.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    protected static final String ACCEPT_CHARSET = "Accept-Charset";

    /**
     * 执行http请求，请求过程是同步阻塞的
     */
    public Response connect(Response response) {
        // Declared outside the try so finally can release whatever was opened before a failure.
        HttpURLConnection conn = null;
        InputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            Log.d("HttpConnectApi", "url:" + request.getUrl());
            conn = openConnection();
            setHeader(conn);
            try {
                // For URLs containing "picture" or "image" only the URL is logged. Any failure
                // while logging, such as a null body reaching new String, is caught so it cannot
                // abort the request.
                if (!this.request.getUrl().contains("picture") && !this.request.getUrl().contains("image")) {
                    UniSdkUtils.d(TAG, "request:" + this.request.getUrl() + ", data:" + new String(this.request.getBodyJSON()));
                } else {
                    UniSdkUtils.d(TAG, "request:" + this.request.getUrl());
                }
                UniSdkUtils.d(TAG, "request:[header]" + (this.request.headers != null? (new JSONObject(this.request.headers)).toString() :""));
            } catch (Throwable tr) {
            }
            // The body has to be written before getResponseCode, because that call sends the
            // request and HttpURLConnection refuses a request body once the response has been
            // read.
            writeBody(conn, this.request.getBodyJSON());

            response.setCode(conn.getResponseCode());

            // -1 means the reply was not valid HTTP; this IOException is caught below and recorded
            // as IO_EXCEPTION (-105).
            if (response.getCode() == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            try {
                // 对于400、401、440等错误码，需要能读取到出错的返回包
                in = conn.getInputStream();
            } catch (IOException e) {
                in = conn.getErrorStream();
            }

            parseResponseHeader(conn, response);
            // getErrorStream can return null, for example when there is no body. Raw data is then
            // left unset, but parseRawData still runs.
            if (in != null) {
                baos = new ByteArrayOutputStream();
                byte[] bytes = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(bytes, 0, bytes.length)) != -1) {
                    baos.write(bytes, 0, len);
                }
                baos.flush();
                byte[] retBytes = baos.toByteArray();

                // Decoded with the platform default charset, not with httpConfig's encoding.
                response.setRawData(new String(retBytes));

                try {
                    UniSdkUtils.d(TAG, "response:" + response.getRawData());
                } catch (Throwable tr) {
                }
            }
            response.parseRawData();
        } catch (SSLException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.SSL_EXCEPTION);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.UNSUPPORT_EDENCODING_EXCEPTION);
        } catch (ProtocolException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.PROTOCOL_EXCEPTION);
        } catch (IllegalAccessError e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.ILLEGAL_ACCESS_ERROR);
        } catch (NullPointerException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.NULL_POINTER_EXCEPTION);
        } catch (IOException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.IO_EXCEPTION);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.ILLEGAL_STATE_EXCEPTION);
        } catch (Exception e) {
            e.printStackTrace();
            response.setCode(HttpErrorCode.UNKNOWN_ERROR);
        } catch (Throwable e) {
        } finally {
            // The buffer and the input stream are closed before disconnect, and a close failure
            // never stops the later cleanup steps.
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {

                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return response;
    }

    /**
     * getHeaderField returns only the last value for a name, so repeated headers keep one value
     * each.
     */
    private void parseResponseHeader(HttpURLConnection conn, Response response) {
        Map<String, String> header = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
            header.put(entry.getKey(), conn.getHeaderField(entry.getKey()));
        }
        response.setHeads(header);
    }

    /**
     * addRequestProperty appends rather than replaces, so an Accept-Charset key here is added
     * alongside the value set in openConnection.
     */
    private void setHeader(HttpURLConnection connection) {
        Map<String, String> headerMap = request.getHeaders();
        if (headerMap != null && headerMap.size() > 0) {
            for (String key : headerMap.keySet()) {
                connection.addRequestProperty(key, headerMap.get(key));
            }
        }
    }

    /**
     * With null data nothing is written and doOutput is left unchanged. Otherwise the request's
     * header bytes, the data and its tail bytes are written in that order.
     */
    private void writeBody(HttpURLConnection connection, byte[] data) throws IOException {
        if (data != null) {
            connection.setDoOutput(true);
            DataOutputStream output = new DataOutputStream(connection.getOutputStream());
            request.writeDataHeader(output);
            output.write(data);
            request.writeDataTail(output);
            output.flush();
            output.close();
        }
    }

    /**
     * 打开http连接,配置请求参数
     */
    private HttpURLConnection openConnection() throws IOException {
        // Every setting must be applied before the connection is made, which happens at
        // getOutputStream or getResponseCode. An unsupported method name raises ProtocolException
        // (-102), and a malformed URL raises an IOException subclass (-105).
        URL url = new URL(request.getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty(ACCEPT_CHARSET, httpConfig.getEncoding());
        connection.setConnectTimeout(httpConfig.getConnectTimeout());
        connection.setReadTimeout(httpConfig.getReadTimeout());
        connection.setUseCaches(httpConfig.isUseCache()); // 是否使用缓存
        connection.setDoInput(httpConfig.isDoInput());
        connection.setRequestMethod(request.getHttpMethod());
        return connection;
    }

}
