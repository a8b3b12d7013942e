/*
 * HostnameVerifier whose verify returns true for every hostname and session, so no name check
 * applies.
 */
package com.galratix.android.net.sandbox;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class DmmDisabledHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return true;
    }
}
