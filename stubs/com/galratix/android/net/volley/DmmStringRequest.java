// Stands in for the OlgId library's Volley string request (not in the tree, not served): a
// StringRequest that carries its form parameters or a JSON body.
package com.galratix.android.net.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class DmmStringRequest extends StringRequest {

    private Map<String, String> mParams;
    private JSONObject mJson;

    public DmmStringRequest(final int method, final String url, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public DmmStringRequest(final String url, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        this(Request.Method.GET, url, listener, errorListener);
    }

    public DmmStringRequest(final int method, final String url, final Map<String, String> params,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        this(method, url, listener, errorListener);
        mParams = params;
    }

    public DmmStringRequest(final int method, final String url, final JSONObject json,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        this(method, url, listener, errorListener);
        mJson = json;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public String getBodyContentType() {
        return mJson != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mJson == null) {
            return super.getBody();
        }
        try {
            return mJson.toString().getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
