/*
 * Mutable bean for one user's profile: key, display name, picture URL, auth provider and provider
 * key. Each field has a plain getter and setter with no validation, so null is accepted. toString
 * joins the fields one per line for logging.
 */
package com.linecorp.trident.android.graph.binding;

import com.linecorp.trident.android.binding.AuthProvider;

/**
 *
 * Class that defines the unified profile of the user
 */
public class UserProfile {

    private static final String TAG = UserProfile.class.getSimpleName();

    /**
     * Key that identifies this user in the graph calls that take user-key vectors.
     */
    private String m_userKey;
    private String m_displayName;
    private String m_pictureUrl;
    /**
     * Must be set before toString is called, because toString dereferences it.
     */
    private AuthProvider m_providerId;
    private String m_providerKey;

    public String getUserKey() {
        return m_userKey;
    }

    public void setUserKey(String m_userKey) {
        this.m_userKey = m_userKey;
    }

    public String getDisplayName() {
        return m_displayName;
    }

    public void setDisplayName(String m_displayName) {
        this.m_displayName = m_displayName;
    }

    public String getPictureUrl() {
        return m_pictureUrl;
    }

    public void setPictureUrl(String m_pictureUrl) {
        this.m_pictureUrl = m_pictureUrl;
    }

    public AuthProvider getProviderId() {
        return m_providerId;
    }

    public void setProviderId(AuthProvider m_providerId) {
        this.m_providerId = m_providerId;
    }

    public String getProviderKey() {
        return m_providerKey;
    }

    public void setProviderKey(String m_providerKey) {
        this.m_providerKey = m_providerKey;
    }

    /**
     * Fields are newline-separated, and the last one has no trailing newline.
     */
    public String toString() {
        return   "m_userKey = " + m_userKey + "\n"
               + "m_displayName = " + m_displayName + "\n"
               + "m_pictureUrl = " + m_pictureUrl + "\n"
               + "m_providerId = " + m_providerId.toString() + "\n"
               +"m_providerKey" + m_providerKey;
    }
}
