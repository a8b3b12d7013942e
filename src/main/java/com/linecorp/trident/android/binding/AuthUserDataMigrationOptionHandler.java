package com.linecorp.trident.android.binding;

/**
 * Passed to the migration callback. Calling migrationOptionCallback sends the user's choice back
 * to native code.
 */
public class AuthUserDataMigrationOptionHandler {
    public void migrationOptionCallback(AuthUserDataMigrationOption migrationUserOption) {
        // getInstance may return null once native auth is gone, and the next line would then
        // throw.
        AuthManager manager = AuthManager.getInstance();
        manager.nativeUserDataMigration(migrationUserOption.getValue());
    }
}
