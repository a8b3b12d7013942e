// Stands in for the LINE SDK (com.linecorp.linesdk), a sign-in SDK that is not to be had: there is no LINE
// service behind it here. The sign-in screen is not here: its intent carries the channel only, and a result succeeds only when
// it carries an access token.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public class LineLoginApi {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_AT = "expires_at";

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return new Intent().putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        String token = intent == null ? null : intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("sign-in not completed"));
        }
        LineAccessToken accessToken = new LineAccessToken(token, intent.getLongExtra(EXTRA_EXPIRES_AT, 0));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(accessToken), null);
    }
}
