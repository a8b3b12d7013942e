/* Stand-in for the UniSDK framework's dialog helper (not available here): a plain AlertDialog. */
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
                           DialogInterface.OnClickListener positiveListener, String negativeText,
                           DialogInterface.OnClickListener negativeListener,
                           DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setOnCancelListener(cancelListener)
                .show();
    }
}
