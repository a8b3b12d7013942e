/*
 * Click handler that reports a refusal to the dialog's PermissionDialogListener, when one is set,
 * and then dismisses the dialog.
 */
package app.permission.dialog;

import android.view.View;

import com.netease.ntunisdk.modules.permission.ui.PermissionDialog;
import com.netease.ntunisdk.modules.permission.ui.PermissionDialogListener;

public class RefuseClickListener implements View.OnClickListener {
    public final PermissionDialog dialog;

    public RefuseClickListener(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PermissionDialogListener listener = dialog.f;
        if (listener != null) {
            listener.refuse();
        }
        // The listener runs while the dialog is still showing, and the dialog closes even with no
        // listener.
        dialog.dismiss();
    }
}
