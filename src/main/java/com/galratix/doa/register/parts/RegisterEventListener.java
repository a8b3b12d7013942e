/*
 * Callback contract for register-page outcomes: authorized-form success or error, WebView load
 * errors, an already-member mail address and the login screen.
 */
package com.galratix.doa.register.parts;

public interface RegisterEventListener {
    
    void onReceivedAuthorizedFormSuccess();
    
    void onReceivedAuthorizedFormError(final String data);
    
    void onReceivedWebViewClientError(final String code, final String description, final String failingUrl);
    
    void onAlreadyMember(final String MailAddress);
    
    void onLoginScreen();
}
