/*
 * Manages a text-entry overlay placed in a given container: an EditText, two color strips and
 * cancel/done buttons, inflated once in init and then attached by show and detached by dismiss.
 * Picking a color in either strip sets the text color and checks the same color in both strips.
 * Done dismisses the overlay and then hands the text and current color to the output listener. A
 * global layout listener on the window's decor view compares visible frame heights between layouts
 * to detect the soft keyboard rising or falling, and either places the second strip above it or
 * hides that strip. Only release removes this listener.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.ntunisdk.piclib.utils.ResUtil;

/**
 * 增强的文本输入控制器
 */
public class EditTextInputManager {

    private static final String TAG = "EditTextInputManager";

    /**
     * 视图
     */
    private View inflate;
    private EditText etInput;
    private ColorMagazineView cmvColorMagazineBase;      // 基础
    private ColorMagazineView cmvColorMagazineDynamic;   // 软键盘上面的
    private ViewGroup container;
    private View decorView;


    /**
     * 系统服务
     */
    private InputMethodManager inputMethodManager;
    private Window window;

    /**
     * 监听事件
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * 其他资源
     */
    private Context context;
    /**
     * An extra gap, 20 dp in pixels (60 px at density 3), added when lifting the floating strip
     * above the base strip.
     */
    private float offset;
    /**
     * Used by setColor in place of a color of 0.
     */
    private int defaultColor;

    /**
     * 状态值
     */
    private int lastPortraitHeight;  // 竖屏高度
    /**
     * Each orientation keeps its own last visible height, so rotating is not read as keyboard
     * movement; 0 means no height has been recorded yet.
     */
    private int lastLandscapeHeight; // 横屏高度

    private int currentTextColor;
    /**
     * Guards show and dismiss against adding or removing the overlay twice, and makes the layout
     * listener ignore changes while the overlay is hidden.
     */
    private boolean showing;


    public EditTextInputManager(ViewGroup container, Window window) {
        this.container = container;
        this.window = window;
        context = container.getContext();
        init();
    }

    private void init() {
        offset = context.getResources().getDisplayMetrics().density * 20;
        defaultColor = ResUtil.getColor(context, "pic_lib_white");

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        int layoutId = ResUtil.getLayoutId(context, "view_edit_text_input");
        inflate = LayoutInflater.from(context).inflate(layoutId, null, false);

        etInput = inflate.findViewById(ResUtil.getIdId(context, "et_us_pic_text_input"));
        currentTextColor = Color.WHITE;
        etInput.setTextColor(Color.WHITE);

        cmvColorMagazineBase = inflate.findViewById(ResUtil.getIdId(context, "cmv_us_pic_text_color_magazine_base"));
        cmvColorMagazineDynamic = inflate.findViewById(ResUtil.getIdId(context, "cmv_us_pic_text_color_magazine_dynamic"));
        // Shared by both strips. The strip that raised the event returns early from its own check
        // because it already holds newColor. The other strip checks its matching button, and that
        // strip's event comes back here and stops, because both strips now hold newColor.
        ColorMagazineView.OnColorChangedListener colorChangedListener = new ColorMagazineView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int newColor) {
                etInput.setTextColor(newColor);
                currentTextColor = newColor;

                cmvColorMagazineBase.check(newColor);
                cmvColorMagazineDynamic.check(newColor);
            }
        };
        cmvColorMagazineBase.setOnColorChangedListener(colorChangedListener);
        cmvColorMagazineDynamic.setOnColorChangedListener(colorChangedListener);

        // 取消
        TextView tvInputCancel = inflate.findViewById(ResUtil.getIdId(context, "tv_us_pic_text_input_cancel"));
        tvInputCancel.setOnClickListener(v -> {
            // 取消文字编辑
            dismiss();
        });

        // 完成
        Button tvInputDone = inflate.findViewById(ResUtil.getIdId(context, "bt_us_pic_text_input_done"));
        tvInputDone.setOnClickListener(v -> {
            // The text is read after dismiss; the EditText keeps its content while it is detached,
            // since the inflated view is retained for reuse.
            dismiss();
            // 回调数据
            if (onOutputListener != null) {
                onOutputListener.onOutput(etInput.getText().toString(), currentTextColor);
            }
        });

        // 监听屏幕高度的变化,控制动态快捷色彩栏
        decorView = window.getDecorView();
        // Example in portrait: last height 2000, keyboard opens and the visible height becomes
        // 1200, so offsetHeight is 800 and the strip is shown 800 + offset above the base strip.
        // When the keyboard closes, the height is back to 2000, offsetHeight is -800, and the
        // strip turns invisible. Changes of 200 px or less either way leave it as it is. The first
        // layout in an orientation only records the height.
        globalLayoutListener = () -> {
            if (!showing) {
                return;
            }
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int orientation = container.getResources().getConfiguration().orientation;
            int offsetHeight;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (lastLandscapeHeight == 0) {
                    lastLandscapeHeight = r.height();
                    return;
                }
                offsetHeight = lastLandscapeHeight - r.height();
                lastLandscapeHeight = r.height();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (lastPortraitHeight == 0) {
                    lastPortraitHeight = r.height();
                    return;
                }
                offsetHeight = lastPortraitHeight - r.height();
                lastPortraitHeight = r.height();
            } else {
                // An undefined orientation cannot be compared with either stored height, so the
                // floating strip is hidden.
                cmvColorMagazineDynamic.setVisibility(View.GONE);
                return;
            }

            if (offsetHeight > 200) {
                cmvColorMagazineDynamic.setVisibility(View.VISIBLE);
                cmvColorMagazineDynamic.setY(cmvColorMagazineBase.getY() - offsetHeight - offset);
            } else if (-offsetHeight > 200) {
                cmvColorMagazineDynamic.setVisibility(View.INVISIBLE);
            }
        };

        // This stays registered for every layout of the window until release is called.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    public void setText(String text) {
        if (etInput != null) {
            etInput.setText(text);
        }
    }

    public void setColor(int color) {
        if (etInput != null) {
            // 0 is treated as "no color" and becomes the white resource value.
            currentTextColor = color == 0 ? defaultColor : color;
            etInput.setTextColor(currentTextColor);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;

        // The view is added before showSoftInput so that the EditText receiving focus is already
        // part of the window.
        container.addView(inflate);
        showSoftInput();

        if (onShowOrDismissListener != null) {
            onShowOrDismissListener.onShow();
        }
    }

    public void dismiss() {
        if (showing) {
            // The keyboard is hidden before removeView, because the EditText's window token is
            // only available while the view is attached.
            dismissSoftInput();
            container.removeView(inflate);
            showing = false;

            if (onShowOrDismissListener != null) {
                onShowOrDismissListener.onDismiss();
            }
        }
    }


    private void showSoftInput() {
        if (inputMethodManager != null) {
            etInput.requestFocus();
            inputMethodManager.showSoftInput(etInput, 0);
        }
    }

    private void dismissSoftInput() {
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    /**
     * Hides the keyboard and the floating strip but leaves the overlay attached and showing
     * unchanged.
     */
    public void reset() {
        dismissSoftInput();
        cmvColorMagazineDynamic.setVisibility(View.INVISIBLE);
    }

    public void setOnOutputListener(OnOutputListener onOutputListener) {
        this.onOutputListener = onOutputListener;
    }

    public interface OnOutputListener {
        void onOutput(String text, int color);
    }

    public void release() {
        if (decorView != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    public void setOnShowOrDismissListener(OnShowOrDismissListener onShowOrDismissListener) {
        this.onShowOrDismissListener = onShowOrDismissListener;
    }

    public interface OnShowOrDismissListener {
        void onShow();

        void onDismiss();
    }

    private OnShowOrDismissListener onShowOrDismissListener;
    private OnOutputListener onOutputListener;
}
