// Stands in for the DOA library's connect client (not in the tree, not served): one form POST to
// the connect API with one header. The original pins the server certificate with R.raw.cacert_*;
// this one uses the platform's trust store.
package com.galratix.doa.connect;

import android.content.Context;

import com.galratix.doa.common.ApiErrorEnum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class ApiConnect {

    private final String url;
    private ApiHeader header;
    private String response;

    public ApiConnect(final String url, final Context context) throws KeyManagementException,
            UnrecoverableKeyException, KeyStoreException, NoSuchAlgorithmException, CertificateException,
            IOException {
        this.url = url;
    }

    public void setHeader(final ApiHeader header) {
        this.header = header;
    }

    /**
     * @return true: HTTP 2xx and header.result_code "0"
     */
    public boolean request(final ArrayList<NameValuePair> params) {
        StringBuilder form = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (header != null) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
                response = body.size() > 0 ? body.toString("UTF-8") : null;
            }
            connection.disconnect();
            return status / 100 == 2 && response != null
                    && "0".equals(new JSONObject(response).getJSONObject("header").optString("result_code"));
        } catch (Exception e) {
            return false;
        }
    }

    public String getResponse() {
        return response;
    }

    /**
     * @return the body's code with its message (the reason when the code is not known); E800000
     *         when there was no answer, E999999 when the answer holds no error
     */
    public ApiError getError() {
        if (response == null) {
            return new ApiError(ApiErrorEnum.E800000.getErrorCode(), ApiErrorEnum.E800000.getErrorMessage());
        }
        try {
            JSONObject body = new JSONObject(response).getJSONObject("body");
            String code = body.getString("code");
            ApiErrorEnum known = ApiErrorEnum.getError(code);
            return new ApiError(code, known != null ? known.getErrorMessage() : body.optString("reason"));
        } catch (Exception e) {
            return new ApiError(ApiErrorEnum.E999999.getErrorCode(), ApiErrorEnum.E999999.getErrorMessage());
        }
    }
}
