// Stands in for the permission kit's PermissionDialog (UniSDK permission module, not served):
// a plain Dialog holding the listener that its allow and refuse buttons call.
package com.netease.ntunisdk.modules.permission.ui;

import android.app.Dialog;
import android.content.Context;

public class PermissionDialog extends Dialog {
    public PermissionDialogListener f;

    public PermissionDialog(Context context) {
        super(context);
    }
}
