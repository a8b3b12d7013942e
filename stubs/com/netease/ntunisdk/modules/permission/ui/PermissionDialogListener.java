// Stands in for the permission kit's PermissionDialogListener (UniSDK permission module, not served).
package com.netease.ntunisdk.modules.permission.ui;

public interface PermissionDialogListener {
    void allow();

    void refuse();
}
