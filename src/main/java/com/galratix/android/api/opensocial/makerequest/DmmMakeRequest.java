/*
 * Builds a POST request whose entire description travels in the query string of url, and turns its
 * reply into callbacks. The constructor first folds several values into one query: the target
 * callbackUrl, the form fields, the OAuth token pair, the optional key and the fixed options from
 * Query. It then appends the security token. The caller's Callback is wrapped in Volley listeners.
 * A reply becomes a DmmMakeRequestResult passed to onSuccess, a JSONException goes to
 * onParseError, and a transport failure goes to onError. The request lives in mRequest and runs
 * only after the caller takes it through getRequest and queues it.
 */
package com.galratix.android.api.opensocial.makerequest;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.galratix.android.net.volley.oauth.DmmOAuthStringRequest;

import java.util.Map;

import org.json.JSONException;

public class DmmMakeRequest {

    /**
     * Created once by the constructor; setRetryPolicy changes this same instance, and getRequest
     * hands it out.
     */
    private DmmOAuthStringRequest mRequest;

    /**
     * Builds the endpoint, then the listeners, then the request; callback may be null, in which
     * case replies are still parsed but nobody is told.
     */
    public DmmMakeRequest(String url, String callbackUrl, Map<String, String> postParameter, String securityToken, String oauthRequestToken, String oauthRequestTokenSecret, String oauthSignaturePublicKey, final Callback callback) {
        String endPoint = createRequestURL(url, callbackUrl, postParameter, securityToken, oauthRequestToken, oauthRequestTokenSecret, oauthSignaturePublicKey);

        final Callback fCallback = callback;
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DmmMakeRequestResult result = null;
                try {
                    result = new DmmMakeRequestResult(response);
                } catch (JSONException e) {
                    // Returning here keeps onSuccess from running with a null result after a parse
                    // failure.
                    if (fCallback != null) fCallback.onParseError(e);
                    return;
                }
                if (fCallback != null) fCallback.onSuccess(result);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures Volley reports, such as timeouts or error statuses, arrive here without
                // any body parsing.
                if (fCallback != null) fCallback.onError(error);
            }
        };
        // Always POST, with the form fields carried inside the query string built above rather
        // than in a request body.
        mRequest = new DmmOAuthStringRequest(Request.Method.POST, endPoint, listener, errorListener);
    }

    /**
     * Returns the same request on every call; nothing in this class adds it to a queue.
     */
    public Request getRequest() {
        return mRequest;
    }

    /**
     * Returns this so retry settings can be chained onto the constructor call.
     */
    public DmmMakeRequest setRetryPolicy(RetryPolicy policy) {
        mRequest.setRetryPolicy(policy);
        return this;
    }

    private String createRequestURL(String url, String callbackUrl, Map<String, String> postParameter, String securityToken, String oauthRequestToken, String oauthRequestTokenSecret, String oauthSignaturePublicKey) {

        // Any query already present in url is kept, and the parameters below are appended after it
        // in the order written.
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // callbackUrl is sent under the key url, so the endpoint receives the address being called
        // as a parameter of its own URL.
        builder.appendQueryParameter(Query.Url.KEY, callbackUrl);
        builder.appendQueryParameter(Query.HttpMethod.KEY, Query.HttpMethod.VALUE);
        builder.appendQueryParameter(Query.Headers.KEY, Query.Headers.VALUE);

        // Each key and value is encoded, the pairs are joined, and the whole string is then
        // encoded once as a single parameter value. For example, {a=1, b=2} becomes "a=1&b=2" and
        // is sent as postData=a%3D1%26b%3D2. Pair order follows the map's iteration order.
        StringBuilder postData = new StringBuilder("");
        if(postParameter != null) {
            for(Map.Entry<String, String> entry : postParameter.entrySet()) {
                postData.append(Uri.encode(entry.getKey())).append(EQUAL).append(Uri.encode(entry.getValue()));
                postData.append(AMPERSAND);
            }
            // Drops the trailing ampersand left by the loop; for an empty or null map nothing was
            // appended, so postData is sent as an empty value.
            if(postData.length() > 0) postData.deleteCharAt(postData.length() - 1);
        }
        builder.appendQueryParameter(Query.PostData.KEY, postData.toString());
        builder.appendQueryParameter(Query.Authz.KEY, Query.Authz.VALUE);
        builder.appendQueryParameter(Query.ContentType.KEY, Query.ContentType.VALUE);
        builder.appendQueryParameter(Query.NumberOfEntry.KEY, Query.NumberOfEntry.VALUE);
        builder.appendQueryParameter(Query.GettingSummary.KEY, Query.GettingSummary.VALUE);
        builder.appendQueryParameter(Query.SignOwner.KEY, Query.SignOwner.VALUE);
        builder.appendQueryParameter(Query.SignViewer.KEY, Query.SignViewer.VALUE);
        builder.appendQueryParameter(Query.Container.KEY, Query.Container.VALUE);
        builder.appendQueryParameter(Query.BypassSpecificationCache.KEY, Query.BypassSpecificationCache.VALUE);
        builder.appendQueryParameter(Query.GetFullHeader.KEY, Query.GetFullHeader.VALUE);
        builder.appendQueryParameter(Query.OAuthRequestToken.KEY, oauthRequestToken);
        builder.appendQueryParameter(Query.OAuthRequestTokenSecret.KEY, oauthRequestTokenSecret);

        // The public key is left out entirely when null, while the token and secret are always
        // appended.
        if(oauthSignaturePublicKey != null) {
            builder.appendQueryParameter(Query.OAuthSignaturePublicKey.KEY, oauthSignaturePublicKey);
        }

        // The token is concatenated after build, so unlike every other value it is not
        // percent-encoded; the builder has always produced a query by now, so the &st= separator
        // is valid, e.g. token t makes the URL end in &st=t.
        return builder.build().toString() + PARAMETER_SECURITY_TOKEN_PREFIX + securityToken;
    }

    private static final char EQUAL = '=';
    private static final char AMPERSAND = '&';
    /**
     * Evaluates to "&st=", because the char is joined to a String before the second char.
     */
    private static final String PARAMETER_SECURITY_TOKEN_PREFIX = AMPERSAND + "st" + EQUAL;

    /**
     * Supplied by the caller; each reply or failure Volley delivers leads to one of these calls.
     */
    public static interface Callback {
        void onSuccess(DmmMakeRequestResult result);
        void onError(VolleyError error);
        void onParseError(Exception e);
    }

    /**
     * Fixed query keys and values; a KEY without a VALUE is paired with a constructor argument
     * instead.
     */
    private interface Query {
        interface Url {
            String KEY = "url";
        }
        interface HttpMethod {
            String KEY = "httpMethod";
            String VALUE = "POST";
        }
        interface Headers {
            String KEY = "headers";
            String VALUE = "application/x-www-form-urlencoded";
        }
        interface PostData {
            String KEY = "postData";
        }
        interface Authz {
            String KEY = "authz";
            String VALUE = "signed";
        }
        interface ContentType {
            String KEY = "contentType";
            String VALUE = "JSON";
        }
        interface NumberOfEntry {
            String KEY = "numEntries";
            String VALUE = "3";
        }
        interface GettingSummary {
            String KEY = "getSummaries";
            String VALUE = "false";
        }
        interface SignOwner {
            String KEY = "signOwner";
            String VALUE = "true";
        }
        interface SignViewer {
            String KEY = "signViewer";
            String VALUE = "true";
        }
        interface Container {
            String KEY = "container";
            String VALUE = "dmm";
        }
        interface BypassSpecificationCache {
            String KEY = "bypassSpecCache";
            String VALUE = "";
        }
        interface GetFullHeader {
            String KEY = "getFullHeaders";
            String VALUE = "false";
        }
        interface OAuthRequestToken {
            String KEY = "OAUTH_REQUEST_TOKEN";
        }
        interface OAuthRequestTokenSecret {
            String KEY = "OAUTH_REQUEST_TOKEN_SECRET";
        }
        interface OAuthSignaturePublicKey {
            String KEY = "OAUTH_SIGNATURE_PUBLICKEY";
        }
    }



}
