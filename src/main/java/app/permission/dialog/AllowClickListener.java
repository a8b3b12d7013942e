/*
 * Click handler that reports an allow choice to the dialog's PermissionDialogListener, when one is
 * set, and then dismisses the dialog.
 */
package app.permission.dialog;

import android.view.View;

import com.netease.ntunisdk.modules.permission.ui.PermissionDialog;
import com.netease.ntunisdk.modules.permission.ui.PermissionDialogListener;

public class AllowClickListener implements View.OnClickListener {
    public final PermissionDialog dialog;

    public AllowClickListener(PermissionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        PermissionDialogListener listener = dialog.f;
        if (listener != null) {
            listener.allow();
        }
        // Dismissal follows the callback, so the dialog closes even when no listener is set.
        dialog.dismiss();
    }
}
