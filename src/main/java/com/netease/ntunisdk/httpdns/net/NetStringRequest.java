/*
 * Reads a successful response body as UTF-8 text, Base64-decodes it and passes the status code and
 * decoded string to the NetResponseHandler. A status other than 200 reaches the handler with null
 * content, and a null response is reported as code 1.
 */
package com.netease.ntunisdk.httpdns.net;

import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

public class NetStringRequest extends NetRequest {

    private static final String TAG = "NetStringRequest";

    public NetStringRequest(String url, String host, String reqMethod, String data) {
        super(url, host, reqMethod, data);
    }

    @Override
    public void handle(NetResponse response) {
        //处理结果
        super.handle(response);
        LogUtil.i(TAG + " [handle] start");
        // A null response or a status other than 200 is passed to the handler, which may retry.
        if (null != response) {
            int code = response.getmStatusCode();
            LogUtil.i(TAG + " [handle] code=" + code);
            if (HttpURLConnection.HTTP_OK == code) {
                // The handler is read from the request attached to the response, not from this
                // object.
                NetRequest request = response.getmRequest();
                InputStream listener = response.getmInputStream();
                InputStreamReader in = null;
                try {
                    in = new InputStreamReader(listener, "utf-8");
                    BufferedReader reader = new BufferedReader(in);
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine strips line terminators, so a multi-line Base64 body is joined into
                    // one string before decoding.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String result = builder.toString();

                    // An empty body returns without calling the handler, unlike the error paths.
                    if (TextUtils.isEmpty(result)) {
                        return;
                    }

                    // Base64.decode throws IllegalArgumentException on malformed input, caught
                    // below; the decoded bytes become a String with the default charset.
                    String content = new String(Base64.decode(result.getBytes(), Base64.DEFAULT));
                    LogUtil.i(TAG + " [handle] response content=" + content);
                    if (request.getmNetResponseHandler() != null) {
                        request.getmNetResponseHandler().onHandle(code, content);
                    } else {
                        LogUtil.i(TAG + " [handle] NetResponseHandler is null");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    LogUtil.i(TAG + " [handle] response body decode failed");
                    e.printStackTrace();
                }
            } else {
                response.getmRequest().getmNetResponseHandler().onHandle(code, null);
            }
        } else {
            LogUtil.i(TAG + " [handle] response is null");
            // Code 1 is not an HTTP status, so a handler can tell a missing response from a server
            // error.
            getmNetResponseHandler().onHandle(1, null);
        }
    }
}
