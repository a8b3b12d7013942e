/*
 * A DmmStringRequest that also implements DmmOAuthRequest. Each constructor forwards its arguments
 * unchanged to DmmStringRequest. The getParams override exists so the parameters can be read
 * through the interface type.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.galratix.android.net.volley.DmmStringRequest;

import java.util.Map;

import org.json.JSONObject;

public class DmmOAuthStringRequest extends DmmStringRequest implements DmmOAuthRequest{

    public DmmOAuthStringRequest(final int method, final String url, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public DmmOAuthStringRequest(final String url, final Response.Listener<String> listener,
            final Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * The body is supplied as a parameter map here and as a JSON object in the next constructor;
     * both are handled by DmmStringRequest.
     */
    public DmmOAuthStringRequest(final int method, final String url, final Map<String, String> params,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        super(method, url, params, listener, errorListener);
    }

    public DmmOAuthStringRequest(final int method, final String url, final JSONObject json,
            final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        super(method, url, json, listener, errorListener);
    }

    /**
     * The interface requires public access, so this override only delegates and returns exactly
     * what the superclass would send.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }
}
