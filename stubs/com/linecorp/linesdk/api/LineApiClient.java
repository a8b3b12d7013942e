// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. The API client: with no LINE service to reach, a token refresh ends as a network error.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Empty, unlike the LINE SDK, whose logout revokes the access token.
     */
    public void logout() {
    }

    public LineApiResponse<LineAccessToken> refreshAccessToken() {
        return new LineApiResponse<>(LineApiResponseCode.NETWORK_ERROR, null,
                new LineApiError("no LINE service to reach for channel " + channelId));
    }
}
