/*
 * Shows a dialog that the user cannot dismiss from outside, offering an image choice, a video
 * choice and a cancel choice. Each tap dismisses the dialog and then reports one ClickType to the
 * caller's listener. The isTake flag only switches the two labels between capture wording and
 * pick-existing wording, and the buttons behave the same either way.
 */
package com.netease.ntunisdk.piclib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.piclib.utils.ResUtil;

public class ChooseDialog extends Dialog {

    public interface ChooseClickListener {
        void onCallback(ClickType clickType);

        enum ClickType {
            IMAGE,
            VIDEO,
            CANCEL
        }
    }

    /**
     * clickListener may be null, in which case every button only dismisses the dialog.
     */
    public ChooseDialog(Context context, boolean isTake, ChooseClickListener clickListener) {
        super(context, ResUtil.getStyleId(context, "pic_edit_custom_dialog"));
        setContentView(ResUtil.getLayoutId(getContext(), "dialog_us_choose_image_video"));
        // Back-key and outside-tap dismissal are disabled, so the dialog closes only through one
        // of the three buttons below, and each of them reports a ClickType.
        setCancelable(false);
        TextView tvTakePhoto = findViewById(ResUtil.getIdId(getContext(), "tv_dialog_take_photo"));
        tvTakePhoto.setText(ResUtil.getString(context, isTake ? "picedit_take_photo" : "picedit_get_other_image"));
        tvTakePhoto.setVisibility(View.VISIBLE);
        tvTakePhoto.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so a listener that opens another
            // dialog or screen does not find this one still on top.
            dismiss();
            if (clickListener != null) {
                clickListener.onCallback(ChooseClickListener.ClickType.IMAGE);
            }
        });
        TextView tvTakeVideo = findViewById(ResUtil.getIdId(getContext(), "tv_dialog_take_video"));
        tvTakeVideo.setText(ResUtil.getString(context, isTake ? "picedit_take_video" : "picedit_get_other_video"));
        tvTakeVideo.setVisibility(View.VISIBLE);
        tvTakeVideo.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onCallback(ChooseClickListener.ClickType.VIDEO);
            }
        });
        // The cancel entry keeps the label and visibility from the layout, and only its click is
        // wired here.
        TextView tvCancel = findViewById(ResUtil.getIdId(getContext(), "tv_dialog_open_camera_cancel"));
        tvCancel.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onCallback(ChooseClickListener.ClickType.CANCEL);
            }
        });
    }
}
