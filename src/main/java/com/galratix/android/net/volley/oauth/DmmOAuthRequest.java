/*
 * Requires a public getParams returning the request's parameters, declared to throw
 * AuthFailureError.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;

import java.util.Map;

public interface DmmOAuthRequest {
    abstract public Map<String, String> getParams() throws AuthFailureError;
}
