/*
 * Negative error codes from the credentials provider and its auth adapter, in two groups starting
 * at -61984 and -62080.
 */
package com.linecorp.trident.android.binding;

public class CredentialsProviderError {
    public static final int CredentialsProviderAlreadyAuthorizingError = -61984;
    public static final int CredentialsProviderFailedToChangeProviderError = -61985;
    public static final int CredentialsProviderAuthAdapterUnavailableError = -61986;

    public static final int CredentialsProviderAuthAdapterFailedError = -62080;
    public static final int CredentialsProviderAuthAdapterUserCanceledError = -62081;
    public static final int CredentialsProviderAuthAdapterResponseFailedError = -62082;
}
