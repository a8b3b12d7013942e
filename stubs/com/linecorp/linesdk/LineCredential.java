// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. What a sign-in gives: the access token.
package com.linecorp.linesdk;

public class LineCredential {
    private final LineAccessToken accessToken;

    public LineCredential(LineAccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public LineAccessToken getAccessToken() {
        return accessToken;
    }
}
