/*
 * Mutable holder for a provider type, key and token, all plain strings with public getters and
 * setters and no validation. Instances can only be constructed inside this package, and
 * GenericAuthInfoHandler passes one on to the auth manager's native setter.
 */
package com.linecorp.trident.android.binding;

public class GenericAuthInfo {
    private final static String TAG = GenericAuthInfo.class.getSimpleName();

    private String m_providerType;
    private String m_providerKey;
    private String m_providerToken;

    GenericAuthInfo(String providerType, String providerKey, String providerToken) {
        this.m_providerType = providerType;
        this.m_providerKey = providerKey;
        this.m_providerToken = providerToken;
    }

    /**
     * Sets the key to the empty string rather than null, so getProviderKey never returns null for
     * an object built this way.
     */
    GenericAuthInfo(String providerType, String providerToken) {
        this(providerType, "", providerToken);
    }

    public String getProviderType() {
        return this.m_providerType;
    }

    public void setProviderType(String provider) {
        this.m_providerType = provider;
    }

    public String getProviderKey() {
        return this.m_providerKey;
    }

    public void setProviderKey(String providerKey) {
        this.m_providerKey = providerKey;
    }

    public String getProviderToken() {
        return this.m_providerToken;
    }

    public void setProviderToken(String token) {
        this.m_providerToken = token;
    }

    @Override
    public String toString() {
        return "ProviderType = " + this.m_providerType + ";ProviderKey = " + this.m_providerKey + ";ProviderToken = " + this.m_providerToken;
    }
}
