/*
 * Wraps Volley's JsonObjectRequest as a DmmOAuthRequest, passing every constructor argument to the
 * parent unchanged.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

public class DmmOAuthJsonObjectRequest extends JsonObjectRequest implements DmmOAuthRequest {

    public DmmOAuthJsonObjectRequest(final int method, final String url, final JSONObject jsonRequest,
            final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Volley declares getParams as protected; this override makes it public and returns the
     * inherited params unchanged.
     */
    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }
}
