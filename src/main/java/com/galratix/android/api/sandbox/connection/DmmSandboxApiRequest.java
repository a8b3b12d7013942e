/*
 * Wraps a Volley StringRequest whose method, endpoint and form fields come from a
 * DmmApiRequestCreatedHelper, and reports parsed replies through Callback. The helper is stored as
 * the request's tag. Both listeners read the tag back to find the DmmSandboxApiResponse subclass
 * that DmmSandboxApiResponse.parse should build. A parsed body goes to onSuccess whether it came
 * as a normal reply or as the body of an error reply, so callers check isSuccess or getError. A
 * null callback is replaced by EMPTY_CALLBACK, so the listeners never test for null.
 */
package com.galratix.android.api.sandbox.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galratix.android.api.DmmApiRequestCreatedHelper;

import java.util.Map;

import org.json.JSONObject;

public class DmmSandboxApiRequest {

    public static interface Callback {
        void onSuccess(final DmmSandboxApiResponse response);
        void onParserError(final Throwable exception);
        void onVolleyError(final VolleyError error);
    }

    /**
     * Shared no-op callback; it holds no state, so one instance serves every request built without
     * a callback.
     */
    protected static final Callback EMPTY_CALLBACK = new Callback() {
        @Override
        public void onSuccess(DmmSandboxApiResponse response) {
            // Do nothing
        }

        @Override
        public void onParserError(Throwable exception) {
            // Do nothing
        }

        @Override
        public void onVolleyError(VolleyError error) {
            // Do nothing
        }
    };

    /**
     * Assigned near the end of the constructor; the listeners read it only when a reply arrives,
     * by which time it is set.
     */
    private StringRequest mRequest = null;

    public DmmSandboxApiRequest(final DmmApiRequestCreatedHelper helper, Callback callback) {

        final Callback fCallback = (callback == null) ? EMPTY_CALLBACK : callback;

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {
                DmmApiRequestCreatedHelper requestHelper = null;
                Object tag = mRequest.getTag();
                if(tag instanceof DmmApiRequestCreatedHelper) requestHelper = (DmmApiRequestCreatedHelper) tag;

                Class<? extends DmmSandboxApiResponse> responseClass = null;
                if (requestHelper != null) responseClass = requestHelper.getSandboxResponseClass();

                // Without a response class from the helper, the body is not parsed and no callback
                // is made.
                if (responseClass != null) {
                    try {
                        JSONObject jsob = new JSONObject(string);
                        DmmSandboxApiResponse response = DmmSandboxApiResponse.parse(jsob, responseClass);
                        fCallback.onSuccess(response);
                    } catch (Exception e) {
                        // Catches failures from JSON parsing and from the reflective construction
                        // inside parse alike.
                        fCallback.onParserError(e);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                NetworkResponse response = volleyError.networkResponse;

                // An error reply that carries a body is parsed like a normal reply, so a server
                // error whose body is valid JSON still reaches onSuccess.
                if(response != null && response.data != null) {

                    DmmApiRequestCreatedHelper requestHelper = null;
                    Object tag = mRequest.getTag();
                    if(tag instanceof DmmApiRequestCreatedHelper) requestHelper = (DmmApiRequestCreatedHelper) tag;

                    Class<? extends DmmSandboxApiResponse> responseClass = null;
                    if (requestHelper != null) responseClass = requestHelper.getSandboxResponseClass();

                    if(responseClass != null) {
                        try {
                            JSONObject jsob = new JSONObject(new String(response.data, "utf-8"));
                            DmmSandboxApiResponse sbresponse = DmmSandboxApiResponse.parse(jsob, requestHelper.getSandboxResponseClass());
                            fCallback.onSuccess(sbresponse);
                        } catch (Exception e) {
                            // If that body cannot be decoded or parsed, the original VolleyError
                            // is reported instead of the parse exception.
                            fCallback.onVolleyError(volleyError);
                        }
                    }
                } else {
                    fCallback.onVolleyError(volleyError);
                }
            }
        };

        mRequest = new StringRequest(helper.getMethod(), helper.getEndpoint(), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley builds the form-encoded request body from this map.
                return helper.getPostParameter();
            }
        };
        // The listeners find the helper again only through this tag.
        mRequest.setTag(helper);

    }

    public StringRequest getRequest() {
        return mRequest;
    }

    public DmmSandboxApiRequest setRetryPolicy(RetryPolicy policy) {
        mRequest.setRetryPolicy(policy);
        return this;
    }

}
