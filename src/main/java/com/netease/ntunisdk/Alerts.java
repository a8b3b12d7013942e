/*
 * Shows a modal message box drawn from a custom layout, with an optional confirm and cancel
 * button, sized from the current activity's screen metrics. alert builds an AlertDialog and shows
 * it while the window is marked not focusable. It then swaps in the inflated layout, centers it at
 * 80% of the shorter screen side and clears the flag again. DialogInfo reads the display metrics,
 * swaps width and height to match the activity's requested orientation and derives a viewport
 * width in density-independent units. Button clicks and back-key cancels both report through the
 * caller's listeners with the positive (-1) and negative (-2) codes.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.idv.googleplay.R;
import com.netease.ntunisdk.base.UniSdkUtils;

public class Alerts {
    /**
     * Adds FLAG_NOT_FOCUSABLE (8) so the window cannot take input focus; a null window is ignored.
     */
    public static void clearDialogFocusable(Window w) {
        if (w == null) {
            return;
        }
        w.addFlags(8);
    }

    /**
     * Removes the FLAG_NOT_FOCUSABLE flag set by clearDialogFocusable, again ignoring null.
     */
    public static void resetDialogFocusable(Window w) {
        if (w == null) {
            return;
        }
        w.clearFlags(8);
    }

    /**
     * ctx must be an Activity, since it is cast to read the screen metrics; an empty msg shows
     * nothing. A button appears whenever its text is non-null, even if that text is empty.
     */
    public static void alert(Context ctx, CharSequence msg, final String ok_text, final DialogInterface.OnClickListener ok_listener, final String cancel_text, final DialogInterface.OnClickListener cancel_listener, boolean cancelable) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(cancelable);
        if (cancelable) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A back-key cancel goes to the cancel listener as -2 when cancel_text is
                    // non-empty. Otherwise it goes to the OK listener as -1 when ok_text is
                    // non-empty; with both empty, no listener runs.
                    if (!TextUtils.isEmpty(cancel_text)) {
                        DialogInterface.OnClickListener onClickListener = cancel_listener;
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, -2);
                        }
                    } else if (TextUtils.isEmpty(cancel_text) && !TextUtils.isEmpty(ok_text)) {
                        DialogInterface.OnClickListener onClickListener2 = ok_listener;
                        if (onClickListener2 != null) {
                            onClickListener2.onClick(dialog, -1);
                        }
                    }
                }
            });
        }
        final AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        Window window = alert.getWindow();
        // The flag is set before show and cleared only after the layout is swapped in, so the
        // window stays unfocusable while it first appears.
        clearDialogFocusable(window);
        try {
            alert.show();
        } catch (Throwable e) {
            e.printStackTrace();
            // If show throws, the layout and buttons are never set up.
            return;
        }
        View contentView = LayoutInflater.from(ctx).inflate(R.layout.share_twitter_dialog, (ViewGroup) null, false);
        DialogInfo mDialogInfo = new DialogInfo();
        mDialogInfo.getScreenInfo((Activity) ctx);
        // E.g. a 1080x2340 screen gives 0.8 * 1080 = 864 pixels, in either orientation.
        int width = (int) (0.8d * Math.min(mDialogInfo.mScreenWidth, mDialogInfo.mScreenHeight));
        alert.setContentView(contentView, new ViewGroup.LayoutParams(width, -2));
        if (window != null) {
            // A transparent background and center gravity (17) leave only the inflated layout
            // visible; -2 is WRAP_CONTENT height.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(width, -2);
            window.setGravity(17);
        }
        resetDialogFocusable(window);
        TextView msgView = (TextView) contentView.findViewById(R.id.share_twitter__alert_message);
        msgView.setText(msg);
        TextView positiveBtnView = (TextView) contentView.findViewById(R.id.share_twitter__positive_button);
        if (ok_text != null) {
            positiveBtnView.setText(ok_text);
            positiveBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener onClickListener = ok_listener;
                    if (onClickListener != null) {
                        onClickListener.onClick(alert, -1);
                    }
                    // dismiss comes after the listener, so the listener runs while the dialog is
                    // still showing.
                    alert.dismiss();
                }
            });
            positiveBtnView.setVisibility(0);
        } else {
            positiveBtnView.setVisibility(8);
        }
        TextView negativeBtnView = (TextView) contentView.findViewById(R.id.share_twitter__negative_button);
        if (cancel_text != null) {
            negativeBtnView.setText(cancel_text);
            negativeBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener onClickListener = cancel_listener;
                    if (onClickListener != null) {
                        onClickListener.onClick(alert, -2);
                    }
                    alert.dismiss();
                }
            });
            negativeBtnView.setVisibility(0);
            return;
        }
        negativeBtnView.setVisibility(8);
    }

    public static class DialogInfo {
        private static final String TAG = "Twitter SDK";
        public float mDensity;
        private WindowManager.LayoutParams mDialogLayoutParams;
        private int mScreenHeight;
        private int mScreenWidth;
        public int mViewPortWidth = 350;

        private void getScreenInfo(Activity pActivity) {
            DisplayMetrics dm = new DisplayMetrics();
            pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // A reported density of 0 is replaced by 3, so the viewport division below never
            // divides by zero.
            this.mDensity = dm.density == 0.0f ? 3.0f : dm.density;
            this.mScreenWidth = dm.widthPixels;
            this.mScreenHeight = dm.heightPixels;
            int densityDpi = dm.densityDpi;
            String mModel = Build.MODEL;
            // For one device model at 320 dpi, the reported 2201x1080 size is replaced by
            // 1467x720, in either orientation.
            if ("vivo X21UD A".equals(mModel)) {
                if (densityDpi == 320 && this.mScreenWidth == 2201 && this.mScreenHeight == 1080) {
                    this.mScreenWidth = 1467;
                    this.mScreenHeight = 720;
                } else if (densityDpi == 320 && this.mScreenWidth == 1080 && this.mScreenHeight == 2201) {
                    this.mScreenWidth = 720;
                    this.mScreenHeight = 1467;
                }
            }
            int game_screen_orientation = getGameActivityScreenOrientation(pActivity);
            // Orientation codes 1 and 7 are portrait and sensor portrait; 0 and 6 are landscape
            // and sensor landscape. The metrics are swapped if they disagree with the request,
            // e.g. 2340x1080 under a portrait request becomes 1080x2340. Any other orientation
            // keeps the metrics as reported.
            if (game_screen_orientation == 1 || game_screen_orientation == 7) {
                int width = this.mScreenWidth;
                int height = this.mScreenHeight;
                if (width > height) {
                    this.mScreenWidth = height;
                    this.mScreenHeight = width;
                    UniSdkUtils.d("Twitter SDK", "correct-- width:" + this.mScreenWidth + ",height:" + this.mScreenHeight + ",density:" + this.mDensity + ",densityDpi:" + densityDpi);
                }
            } else if (game_screen_orientation == 0 || game_screen_orientation == 6) {
                int width2 = this.mScreenWidth;
                int height2 = this.mScreenHeight;
                if (width2 < height2) {
                    this.mScreenWidth = height2;
                    this.mScreenHeight = width2;
                    UniSdkUtils.d("Twitter SDK", "correct-- width:" + this.mScreenWidth + ",height:" + this.mScreenHeight + ",density:" + this.mDensity + ",densityDpi:" + densityDpi);
                }
            }
            // A screen wider than 16:9 divides by density plus 0.5: 2340x1080 at density 3 has
            // ratio 2.17 and gives 2340 / 3.5 = 668. A 1920x1080 screen at density 3 is exactly
            // 16:9, not wider, and gives 640.
            if (isWideScreen()) {
                this.mViewPortWidth = (int) (this.mScreenWidth / (0.5d + this.mDensity));
            } else {
                this.mViewPortWidth = (int) (this.mScreenWidth / this.mDensity);
            }
        }

        private int getGameActivityScreenOrientation(Activity pActivity) {
            return pActivity.getRequestedOrientation();
        }

        private boolean isWideScreen() {
            float ratio = (this.mScreenWidth * 1.0f) / this.mScreenHeight;
            float ratio_16_9 = 1.7777778f;
            return ratio > ratio_16_9;
        }
    }
}
