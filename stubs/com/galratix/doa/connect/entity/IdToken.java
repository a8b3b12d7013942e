// Stands in for the DOA library's id_token entity (not in the tree, not served): the JWT claims.
package com.galratix.doa.connect.entity;

public class IdToken {

    private String iss;
    private String userId;
    private String aud;
    private String exp;
    private String iat;
    private String nonce;

    public String getIss() {
        return iss;
    }

    public void setIss(final String iss) {
        this.iss = iss;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getAud() {
        return aud;
    }

    public void setAud(final String aud) {
        this.aud = aud;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(final String exp) {
        this.exp = exp;
    }

    public String getIat() {
        return iat;
    }

    public void setIat(final String iat) {
        this.iat = iat;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(final String nonce) {
        this.nonce = nonce;
    }
}
