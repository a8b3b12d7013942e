// Stands in for the DOA library's token entity (not in the tree, not served): the token
// endpoint's answer.
package com.galratix.doa.login.entity;

import com.galratix.doa.connect.entity.ApiResult;
import com.galratix.doa.connect.entity.IdToken;

public class AuthorizationBasicEntity extends ApiResult {

    private String accessToken;
    private String tokenType;
    private int expire;
    private String refreshToken;
    private String scope;
    private IdToken idToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }

    public int getExpire() {
        return expire;
    }

    public void setExpire(final int expire) {
        this.expire = expire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public IdToken getIdToken() {
        return idToken;
    }

    public void setIdToken(final IdToken idToken) {
        this.idToken = idToken;
    }
}
