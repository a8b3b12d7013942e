package com.linecorp.trident.android.binding;

/**
 * Passed to the migration callback. Calling migrationOptionCallback sends the user's choice back
 * to native code.
 */
public class AuthUserDataMigrationOptionHandler {
    public void migrationOptionCallback(AuthUserDataMigrationOption migrationUserOption) {
        // getInstance may return null once native auth is gone, in which case the choice is
        // dropped.
        AuthManager manager = AuthManager.getInstance();
        if (manager == null) {
            return;
        }
        manager.nativeUserDataMigration(migrationUserOption.getValue());
    }
}
