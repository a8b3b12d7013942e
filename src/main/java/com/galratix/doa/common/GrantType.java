/*
 * Maps each grant type to the lowercase string sent as grant_type; read it through getType, since
 * name() gives the uppercase constant.
 */
package com.galratix.doa.common;

/**
 * connect API のトークンエンドポイントに送る grant_type.
 */
public enum GrantType {
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token"),
    EXCHANGE_TOKEN("exchange_token");

    private final String type;

    GrantType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
