// Stands in for the UniSDK base's dialog helper (com.netease.ntunisdk.base.view.Alerter), which is
// not to be had: a plain platform AlertDialog with a title, a message and one or two buttons.
package com.netease.ntunisdk.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Alerter {

    private final Context context;

    public Alerter(Context context) {
        this.context = context;
    }

    public void showDialog(String title, String message, String positiveText,
                           DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnCancelListener cancelListener) {
        showDialog(title, message, positiveText, positiveListener, null, null, cancelListener);
    }

    public void showDialog(String title, String message, String positiveText,
                           DialogInterface.OnClickListener positiveListener, String negativeText,
                           DialogInterface.OnClickListener negativeListener,
                           DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setOnCancelListener(cancelListener);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        builder.create().show();
    }
}
