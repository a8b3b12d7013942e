/*
 * Signs Volley requests of type DmmOAuthRequest with an OAuth consumer as they pass through
 * HurlStack. executeRequest records the request's URL and method and, for POST or PUT, loads its
 * body parameters and a realm into the consumer. HurlStack then opens the connection through
 * createConnection, which looks the URL up, sets the method and signs. Both steps lock on the
 * consumer, so its extra parameters and the pending-URL map stay paired for one request at a time.
 * Every HTTPS connection also gets the hostname verifier chosen at construction.
 */
package com.galratix.android.net.volley.oauth;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;
import com.galratix.android.net.sandbox.DmmDisabledHostnameVerifier;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;
import oauth.signpost.http.HttpParameters;

import com.android.volley.toolbox.HttpResponse;

public class DmmOAuthStack extends HurlStack {

    private static final String OAUTH_REALM = "realm";

    private final OAuthConsumer mConsumer;

    /**
     * URLs waiting to be signed, mapped to their Volley method. The first connection opened for a
     * URL consumes its entry, and a second request for the same URL before then overwrites the
     * method.
     */
    private final Map<String, Integer> mSignRequiredUrls = new HashMap<String, Integer>();

    private HostnameVerifier mHostnameVerifier = null;
    
    
    public DmmOAuthStack(final HurlStack.UrlRewriter urlRewriter, final SSLSocketFactory sslSocketFactory, final OAuthConsumer consumer, final boolean enableHostnameVerifier) {
        super(urlRewriter, sslSocketFactory);
        mConsumer         = consumer;
        
        // True keeps the platform default verifier; false installs DmmDisabledHostnameVerifier on
        // every HTTPS connection.
        if(enableHostnameVerifier == true) {
            mHostnameVerifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
        } else {
            mHostnameVerifier = new DmmDisabledHostnameVerifier();
        }
    }
    
    public DmmOAuthStack(final OAuthConsumer consumer) {
        this(null, consumer);
    }
    
    public DmmOAuthStack(final HurlStack.UrlRewriter urlRewriter, final OAuthConsumer consumer) {
        // A null socket factory leaves HurlStack on its default, and hostname verification stays
        // on.
        this(urlRewriter, null, consumer, true);
    }

    public DmmOAuthStack(final OAuthConsumer consumer, final javax.net.ssl.SSLSocketFactory sslSocketFactory, final boolean enableHostnameVerifier) {
        this(null, sslSocketFactory, consumer, enableHostnameVerifier);
    }
    
    @Override
    public HttpResponse executeRequest(final Request<?> request,
            final Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        if (request instanceof DmmOAuthRequest) {
            // The lock is held across super.executeRequest so the parameters set here are still in
            // the consumer when createConnection signs; createConnection's synchronized block
            // re-enters the same monitor.
            synchronized (mConsumer) {

            // createConnection時に必要に応じて署名処理を施すため署名が必要なURLを記憶
            final String url = request.getUrl();
            final int method = request.getMethod();
            mSignRequiredUrls.put(url, method);

            if (method == Request.Method.POST || method == Request.Method.PUT) {
                // 署名処理で追加されるパラメータを指定
                final HttpParameters oauthParameters = new HttpParameters();

                // リクエストに含まれるPOSTパラメータ
                final Map<String, String> params = ((DmmOAuthRequest) request).getParams();
                if (params != null) {
                    final Set<String> keySet = params.keySet();
                    for (final String key : keySet) {
                        final String val = params.get(key);
                        // Each value is percent-encoded before it joins the signed parameters, so
                        // a space becomes %20.
                        oauthParameters.put(key, OAuth.percentEncode(val));
                    }
                }

                // realmにはリクエストURLを指定
                oauthParameters.put(OAUTH_REALM, url);
                mConsumer.setAdditionalParameters(oauthParameters);

            } else {
                // Clearing keeps parameters left over from an earlier POST out of this request's
                // signature.
                mConsumer.setAdditionalParameters(null);
            }
            return super.executeRequest(request, additionalHeaders);
            }
        }

        // Other requests skip signing and never take the lock.
        return super.executeRequest(request, additionalHeaders);
    }

    @Override
    protected HttpURLConnection createConnection(final URL url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        synchronized (mConsumer) {
        // Only a URL string equal to the one stored by executeRequest is signed; any other
        // connection is returned unsigned.
        if (mSignRequiredUrls.containsKey(url.toString())) {
            int method = mSignRequiredUrls.get(url.toString());

            // Removing the entry means only one connection is signed per recorded request.
            mSignRequiredUrls.remove(url.toString());

            if (method == Request.Method.POST || method == Request.Method.PUT) {
                // The method is set before sign so the signature is computed for POST or PUT
                // rather than the connection's default GET.
                connection.setRequestMethod(method == Request.Method.POST ? "POST" : "PUT");
                connection.setDoOutput(true);
            }
            try {
                mConsumer.sign(connection);
            } catch (final OAuthException e) {
                // Wrapping sends a signing failure through the IOException path that
                // executeRequest already declares.
                throw new IOException(e);
            }

        }
        }
        if (connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection) connection).setHostnameVerifier(mHostnameVerifier);
        }
        return connection;
    }
}
