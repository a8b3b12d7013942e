/*
 * Integer error codes for identity-provider failures: four consecutive values from -62016 to
 * -62019, held as static constants with no instance state.
 */
package com.linecorp.trident.android.binding;

public class IdentityProviderError {
    public final static int IdentityProviderAlreadyAuthorizingError = -62016;
    public final static int IdentityProviderInvalidProviderError = -62017;
    public final static int IdentityProviderInvalidAccessTokenError = -62018;
    public final static int IdentityProviderUserCanceledMigrationError = -62019;
}
