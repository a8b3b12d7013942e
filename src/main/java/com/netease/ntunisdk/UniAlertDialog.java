/*
 * Shows a message dialog with a custom layout and up to two buttons, from any thread. alert posts
 * alertImpl to the activity's UI thread, and alertImpl shows the dialog before filling its layout,
 * wiring each button to call its listener and then dismiss.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.idv.googleplay.R;

public class UniAlertDialog {

    private final Activity mContext;

    public UniAlertDialog(Activity activity) {
        mContext = activity;
    }

    /**
     * One-button form: the cancel button and the separator are hidden.
     */
    public void alert(final String text, final String okText, final DialogInterface.OnClickListener onClickListener, final boolean cancelable) {
        alert(text, okText, null, onClickListener, null, cancelable);
    }

    public void alert(final String text, final String ok_text, final String cancel_text, final DialogInterface.OnClickListener ok_listener, final DialogInterface.OnClickListener cancel_listener, final boolean cancelable) {

        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                alertImpl(text, ok_text, cancel_text, ok_listener, cancel_listener, cancelable);
            }
        });
    }
     /**
      * Must run on the UI thread; a null or empty message shows nothing at all.
      */
     public void alertImpl(final String text, final String ok_text, final String cancel_text, final DialogInterface.OnClickListener ok_listener, final DialogInterface.OnClickListener cancel_listener, final boolean cancelable){

         if (TextUtils.isEmpty(text)) {
             return;
         }

         AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
         // When false, the back key cannot close the dialog, so one of the buttons must be used.
         builder.setCancelable(cancelable);
         final AlertDialog alert = builder.create();
         try {
             alert.show();
         }catch (WindowManager.BadTokenException e){
             return;
         }catch (Exception e){
             e.printStackTrace();
             return;
         }
         // Set after show() because AlertDialog installs its own layout when first shown, which
         // would replace one set earlier.
         alert.setContentView(R.layout.ntunisdk_scanner_dialog);
         alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
         alert.getWindow().setGravity(Gravity.CENTER);

         TextView tv_message = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_message);
         tv_message.setText(text);

         final View sep = alert.findViewById(R.id.ntunisdk_scanner_alert_sep);
         final TextView positive = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
         // Only null hides the button; an empty string still shows an empty, clickable button.
         if (ok_text != null) {
             positive.setText(ok_text);
             positive.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     if (ok_listener != null) {
                         // The listener runs before dismiss, with the dialog and BUTTON_POSITIVE
                         // as its arguments.
                         ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                     }
                     alert.dismiss();
                 }
             });
             positive.setVisibility(View.VISIBLE);

         } else {
             // The separator is hidden whenever either button is missing, so with one button no
             // divider remains.
             sep.setVisibility(View.GONE);
             positive.setVisibility(View.GONE);
         }

         final TextView negative = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
         if (cancel_text != null) {
             // Unlike the positive button, visibility is not set here, so it stays as the layout
             // defines it.
             negative.setText(cancel_text);
             negative.setOnClickListener(new View.OnClickListener() {

                 @Override
                 public void onClick(View v) {
                     if (cancel_listener != null) {
                         cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                     }
                     alert.dismiss();
                     negative.setVisibility(View.VISIBLE);

                 }
             });

         } else {
             sep.setVisibility(View.GONE);
             negative.setVisibility(View.GONE);
         }
     }
}
