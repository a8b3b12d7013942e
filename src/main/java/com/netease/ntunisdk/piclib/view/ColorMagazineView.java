/*
 * A horizontally scrolling strip of seven color radio buttons that translates between a checked
 * button and a resolved color value. On construction, a layout is inflated into the scroll view
 * and initId looks up the color values, button ids and buttons. The RadioGroup handler turns a
 * checked id into a color through gbId2Color, stores it in currentColor and notifies the listener.
 * check goes the other way, from a color value to its button, so callers can keep several strips
 * showing the same selection. The selection starts as the white value, but this code checks no
 * button at start.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.ntunisdk.piclib.utils.ResUtil;

public class ColorMagazineView extends HorizontalScrollView {

    // 颜色id
    int whiteColorId;
    int yellowColorId;
    int greenColorId;
    int blueColorId;
    int redColorId;
    int purpleColorId;
    int blackColorId;
    /**
     * Holds the last color reported by the group handler, and is updated both for user taps and
     * for selections made through check; it is compared against resolved color values, not
     * resource ids.
     */
    int currentColor;

    // 控件
    RadioGroup rgColorMagazine;

    // ID
    int whiteGbId;
    int yellowGbId;
    int greenGbId;
    int blueGbId;
    int redGbId;
    int purpleGbId;
    int blackGbId;

    // 单选按钮
    RadioButton whiteRb;
    RadioButton yellowRb;
    RadioButton greenRb;
    RadioButton blueRb;
    RadioButton redRb;
    RadioButton purpleRb;
    RadioButton blackRb;

    /**
     * May stay null; the handler tests for null before calling it.
     */
    OnColorChangedListener onColorChangedListener;

    public ColorMagazineView(Context context) {
        super(context);
        initMagazine();
    }

    public ColorMagazineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMagazine();
    }

    /**
     * Must run on the inflated root, because the buttons are found there; the color values must be
     * set before initMagazine copies the white value into currentColor.
     */
    private void initId(Context context, View root) {
        whiteColorId = ResUtil.getColor(context, "pic_lib_white");
        yellowColorId = ResUtil.getColor(context, "color_yellow");
        greenColorId = ResUtil.getColor(context, "color_green");
        blueColorId = ResUtil.getColor(context, "color_blue");
        redColorId = ResUtil.getColor(context, "color_red");
        purpleColorId = ResUtil.getColor(context, "color_purple");
        blackColorId = ResUtil.getColor(context, "color_black");

        whiteGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_white");
        yellowGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_yellow");
        greenGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_green");
        blueGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_blue");
        redGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_red");
        purpleGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_purple");
        blackGbId = ResUtil.getIdId(context, "rb_us_pic_edit_snapshot_black");

        whiteRb = root.findViewById(whiteGbId);
        yellowRb = root.findViewById(yellowGbId);
        greenRb = root.findViewById(greenGbId);
        blueRb = root.findViewById(blueGbId);
        redRb = root.findViewById(redGbId);
        purpleRb = root.findViewById(purpleGbId);
        blackRb = root.findViewById(blackGbId);
    }

    private void initMagazine() {
        Context context = getContext();
        // The layout is inflated without attaching and then added as the single direct child that
        // a HorizontalScrollView accepts.
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "view_color_magazine"), null, false);
        addView(view);

        initId(context, view);
        // This must come after initId, because whiteColorId is still 0 until then.
        currentColor = whiteColorId;  // 初始化为白色

        // 颜色选择栏
        rgColorMagazine = view.findViewById(ResUtil.getIdId(context, "rg_us_pic_edit_color_magazine"));
        // The handler fires for user taps and for setChecked calls made in check, so both paths
        // update currentColor and notify the listener.
        rgColorMagazine.setOnCheckedChangeListener((group, checkedId) -> {
            int color = gbId2Color(checkedId);
            currentColor = color;
            if (onColorChangedListener != null) {
                onColorChangedListener.onColorChanged(color);
            }
        });
    }

    /**
     * Example: with currentColor white, check(red value) checks redRb, the group handler maps its
     * id back to the red value, stores it and calls the listener. A value matching none of the
     * seven colors changes nothing. The early return on an equal value ends the round trip when
     * two strips call each other's check from their listeners.
     */
    public void check(int colorStdId) { // 颜色处理标准 id
        if (colorStdId == currentColor) {
            return;
        }

        // 选中对应的单选按钮
        if (colorStdId == whiteColorId) {
            whiteRb.setChecked(true);
        } else if (colorStdId == yellowColorId) {
            yellowRb.setChecked(true);
        } else if (colorStdId == greenColorId) {
            greenRb.setChecked(true);
        } else if (colorStdId == blueColorId) {
            blueRb.setChecked(true);
        } else if (colorStdId == redColorId) {
            redRb.setChecked(true);
        } else if (colorStdId == purpleColorId) {
            purpleRb.setChecked(true);
        } else if (colorStdId == blackColorId) {
            blackRb.setChecked(true);
        }
    }

    /**
     * Any id outside the seven, including the -1 that RadioGroup passes when its selection is
     * cleared, falls back to white.
     */
    private int gbId2Color(int gbId) {
        if (gbId == whiteGbId) {
            return whiteColorId;
        } else if (gbId == yellowGbId) {
            return yellowColorId;
        } else if (gbId == greenGbId) {
            return greenColorId;
        } else if (gbId == blueGbId) {
            return blueColorId;
        } else if (gbId == redGbId) {
            return redColorId;
        } else if (gbId == purpleGbId) {
            return purpleColorId;
        } else if (gbId == blackGbId) {
            return blackColorId;
        }
        return whiteColorId;
    }

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
