/*
 * Reads the user ID, OAuth token and secret, and security token from a User.Check result map. The
 * fields are filled only when the superclass reports success. In that case all four keys must be
 * present with non-null values, or the toString calls throw a NullPointerException out of the
 * constructor. On failure every getter returns null.
 */
package com.galratix.android.api.usercheck;

import com.galratix.android.api.DmmApiResponse;

import java.util.Map;

public class DmmUserCheckResponse extends DmmApiResponse {

    /**
     * Keys are looked up directly in the top-level result map; the OAuth ones are only grouped by
     * name, not nested.
     */
    private interface JsonKey {
        public static final String USER_ID = "user_id";
        public static final String SECURITY_TOKEN = "st";

        interface OAuth {
            public static final String TOKEN        = "oauth_token";
            public static final String TOKEN_SECRET = "oauth_token_secret";
        }
    }

    private String mUserId;
    private String mOAuthToken;
    private String mOAuthTokenSecret;
    private String mSecurityToken;
    
    public DmmUserCheckResponse(final String resultCode, final Map<String, Object> resultJson,
            final Integer errorNo, final String errorMessage) {
        super(resultCode, resultJson, errorNo, errorMessage);
        if (super.isSuccess()) {
            // Each value is converted with toString, so a numeric user ID such as 42 is stored as
            // "42".
            mUserId           = resultJson.get(JsonKey.USER_ID).toString();
            mOAuthToken       = resultJson.get(JsonKey.OAuth.TOKEN).toString();
            mOAuthTokenSecret = resultJson.get(JsonKey.OAuth.TOKEN_SECRET).toString();
            mSecurityToken    = resultJson.get(JsonKey.SECURITY_TOKEN).toString();
        }
    }
    
    /**
     * Null when the check did not succeed.
     */
    public String getUserId () {
        return mUserId;
    }
    
    public String getOAuthToken() {
        return mOAuthToken;
    }
    
    public String getOAuthTokenSecret() {
        return mOAuthTokenSecret;
    }
    
    public String getSecurityToken() {
        return mSecurityToken;
    }
}
