/*
 * Sends a signed JSON POST and returns the parsed response. It returns null on a non-200 status, a
 * null stream or any exception. The caller's parameters get a timestamp, an 18-character nonce and
 * a SignUtil signature built with their token field before the body is written. Error responses
 * are only logged, together with their error-stream body.
 */
package org.belnofen.widget.parse.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.belnofen.widget.parse.model.BaseRequestParam;

public class HttpUtil {

    /**
     * 发送http请求
     */
    public static JSONObject postJson(String urlStr, BaseRequestParam requestParam) {
        try {
            // 1、获取URL对象
            URL url = new URL(urlStr);
            // 2、获取网络连接对象
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // 3、设置请求的参数
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            //设置请求方式
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            //设置请求内容类型为JSON
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            // 4、正式连接
            httpURLConnection.connect();
            // 5、用字节数组的方式参数
            OutputStream os = httpURLConnection.getOutputStream();

            // ts and nonce are added before getSign so the signature covers them; sign is added
            // afterwards so it is not part of its own input.
            JSONObject paramJSONObject = requestParam.toJSON();
            Long ts = System.currentTimeMillis();
            String nonce = SignUtil.randomAlphanumeric(18);
            paramJSONObject.put("ts", ts);
            paramJSONObject.put("nonce", nonce);
            String token = paramJSONObject.getString("token");
            String sign = SignUtil.getSign(paramJSONObject, SignUtil.SIGN_KEYS, token);
            paramJSONObject.put("sign", sign);


            // The body uses the platform default charset; getResponseCode below completes the
            // request and blocks until the status arrives.
            os.write(paramJSONObject.toJSONString().getBytes());
            if (httpURLConnection.getResponseCode() == 200) {
                // 6、获取输入流对象
                InputStream in = httpURLConnection.getInputStream();
                // 7、非空验证
                if (null != in) {
                    // 8、构造一个字节数组输出对象
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 9、获取资源
                    int len = 0;
                    byte[] data = new byte[1024];
                    // Copies the body in 1024-byte chunks until read returns -1, so the whole
                    // response is collected before parsing.
                    while (-1 != (len = in.read(data))) {
                        baos.write(data, 0, len);
                    }
                    // 10、强制执行写操作
                    os.flush();
                    // 11、输出此流
                    Log.i("[UXWidget]", baos.toString());
                    return JSON.parseObject(baos.toString());
                } else {
                    Log.e("[UXWidget]", "inputStream is null");
                }
            } else {
                // A second getResponseCode call returns the cached status without sending another
                // request.
                Log.e("[UXWidget]", urlStr + " : response code is " + httpURLConnection.getResponseCode());

                // 6、获取错误输入流对象
                InputStream in = httpURLConnection.getErrorStream();
                // 7、非空验证
                if (null != in) {
                    // 8、构造一个字节数组输出对象
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // 9、获取资源
                    int len = 0;
                    byte[] data = new byte[1024];
                    while (-1 != (len = in.read(data))) {
                        baos.write(data, 0, len);
                    }
                    // 10、强制执行写操作
                    os.flush();
                    // 11、输出此流
                    Log.e("[UXWidget]", urlStr + " : response content is \n" + baos.toString());
                }
            }
        } catch (Exception e) {
            // Only the message is logged, and the caller receives just null.
            Log.e("[UXWidget]", "postJson error:" + "\n" + e.getMessage());
        }

        return null;
    }
}
