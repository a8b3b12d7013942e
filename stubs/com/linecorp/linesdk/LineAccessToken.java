// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. An access token and when it runs out.
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;
    private final long estimatedExpirationTimeMillis;

    public LineAccessToken(String tokenString, long estimatedExpirationTimeMillis) {
        this.tokenString = tokenString;
        this.estimatedExpirationTimeMillis = estimatedExpirationTimeMillis;
    }

    public String getTokenString() {
        return tokenString;
    }

    public long getEstimatedExpirationTimeMillis() {
        return estimatedExpirationTimeMillis;
    }
}
