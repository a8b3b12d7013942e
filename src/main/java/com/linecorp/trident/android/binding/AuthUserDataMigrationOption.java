/*
 * Three migration choices, each tied to the int value sent to native code through getValue.
 */
package com.linecorp.trident.android.binding;

public enum AuthUserDataMigrationOption {
    AuthLoadExistingUserData(0),
    AuthMigrateCurrentUserData(1),
    AuthMigrationUserCancel(2);

    private final int value;

    /**
     * Mirror the constructor arguments as compile-time constants so toString can switch on value.
     */
    private static final int AuthLoadExistingUserDataValue = 0;
    private static final int AuthMigrateCurrentUserDataValue = 1;
    private static final int AuthMigrationUserCancelValue = 2;


    private AuthUserDataMigrationOption(final int value ){
        this.value = value;
    }

    public int getValue(){
        return value;
    }

    @Override
    public String toString(){
        // Each constant hits its own case; the default branch returns the first option's label for
        // any other value.
        switch (value){
            case AuthLoadExistingUserDataValue:
                return "LoadExisting";
            case AuthMigrateCurrentUserDataValue:
                return "MigrateCurrentUser";
            case AuthMigrationUserCancelValue:
                return "CancelCurrentAuthentication";
            default:
                return "LoadExisting";
        }
    }
}
