/*
 * Holds one process-wide Volley RequestQueue whose requests go through DmmOAuthStack with a shared
 * OAuthConsumer, and which has no response cache. initializeInstance must run before the other
 * methods: getInstance returns null until then, and both token setters dereference the consumer it
 * stores.
 */
package com.galratix.android.sdk.olgid.net.volley.oauth;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.NoCache;
import com.galratix.android.net.volley.oauth.DmmOAuthStack;

import javax.net.ssl.SSLSocketFactory;

import oauth.signpost.OAuthConsumer;

/**
 * DMM OAuth認証の RequestQueue
 *
 */
public class DmmOlgIdOAuthRequestQueue {
    private static RequestQueue sInstance;
    private static OAuthConsumer sConsumer;

    private DmmOlgIdOAuthRequestQueue() {
    }

    public static synchronized RequestQueue getInstance() {
        return sInstance;
    }

    /**
     * シングルトンインスタンス生成.
     *
     * @param consumer OAuthConsumer
     * @param factory SSLSocketFactory
     * @param isValidateHostname ホスト名を検証するかどうか
     */
    public static synchronized void initializeInstance(final OAuthConsumer consumer, final SSLSocketFactory factory,
            final boolean isValidateHostname) {
        // Only the first call builds and starts the queue; later calls with another consumer or
        // socket factory change nothing.
        if (sInstance == null) {
            sConsumer = consumer;
            DmmOAuthStack stack = new DmmOAuthStack(consumer, factory, isValidateHostname);
            Network network = new BasicNetwork(stack);
            sInstance = new RequestQueue(new NoCache(), network);
            sInstance.start();
        }
    }

    public static void clearAuthToken() {
        // Changes the consumer that every later request in the queue uses.
        sConsumer.setTokenWithSecret(null, null);
    }

    public static void setTokenWithSecret(String token, String secret) {
        sConsumer.setTokenWithSecret(token, secret);
    }
}
