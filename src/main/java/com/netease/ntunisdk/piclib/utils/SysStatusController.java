/*
 * Sets status and navigation bar visibility and colors on an activity window, chosen by
 * orientation and by a white/black preference stored per tag. updateState stores a tag's
 * preference and applies it. refreshState and refreshCurrentState re-apply a stored value,
 * choosing setPortraitStatus or setLandscapeStatus from the current orientation. Each of those
 * takes the legacy path (system UI flags plus FLAG_FULLSCREEN) when useLegacyWay says so,
 * otherwise the WindowInsetsController path. The activity is held weakly, and refreshState applies
 * nothing once it is gone.
 */
package com.netease.ntunisdk.piclib.utils;

import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SysStatusController {
    private static final String TAG = "SystemUiController";

    /**
     * Maps each caller tag to its preference, true for white bars; removeState drops an entry but
     * leaves currentTag unchanged.
     */
    private final HashMap<String, Boolean> states = new HashMap<>();
    private String currentTag;
    private final WeakReference<Activity> activityRef;
    public String model;
    public String brand;
    /**
     * null means not yet checked; isHarmonyOS fills it on its first call.
     */
    public Boolean isHarmonyOS = null;

    public SysStatusController(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 更新状态并刷新界面
     *
     * @param tag tag
     * @param isWhiteTxt true 白色状态栏，false 黑色状态栏
     */
    public void updateState(String tag, boolean isWhiteTxt) {
        states.put(tag, isWhiteTxt);
        refreshState(tag);
    }

    /**
     * 移除状态
     *
     * @param tag tag
     */
    public void removeState(String tag) {
        states.remove(tag);
    }

    public void refreshCurrentState() {
        if (currentTag != null) {
            refreshState(currentTag);
        }
    }

    public void refreshState(String tag) {
        // currentTag is recorded even when the tag has no stored state, so refreshCurrentState
        // later retries that tag. Orientations other than portrait or landscape apply nothing.
        currentTag = tag;
        Boolean isWhiteTxt = states.get(tag);
        if (isWhiteTxt != null && activityRef.get() != null) {
            Resources resources = activityRef.get().getResources();
            Window window = activityRef.get().getWindow();
            int orientation = resources.getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setPortraitStatus(window, isWhiteTxt);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscapeStatus(window, isWhiteTxt);
            }
        }
    }

    public void setLandscapeStatusWhite(Window window) {
        setLandscapeStatus(window, true);
    }
    public void setLandscapeStatusBlack(Window window) {
        setLandscapeStatus(window, false);
    }
    public void setLandscapeStatus(Window window, boolean isWhiteTxt) {
        // On the legacy path, landscape adds FLAG_FULLSCREEN while the portrait variant clears it.
        if (useLegacyWay()) {
            if (isWhiteTxt) {
                setStatusWhiteBg(window);
            } else {
                setStatusBlackBg(window);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Reached only above API 30, because useLegacyWay returns true at or below it.
            // Landscape hides both status and navigation bars, which reappear briefly on swipe.
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            controller.hide(WindowInsets.Type.statusBars());
            controller.hide(WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            // 亮色可理解为白色或浅灰色、暗色可理解为黑色或深灰色
            // 具体可查看 APPEARANCE_LIGHT_STATUS_BARS & APPEARANCE_LIGHT_NAVIGATION_BARS
            controller.setSystemBarsAppearance(isWhiteTxt ? 0b1000 : 0b0000, 0b1000);
            // The mask argument limits each call to its own bit, so the second call does not undo
            // the first.
            controller.setSystemBarsAppearance(isWhiteTxt ? 0b10000 : 0b00000, 0b10000);

            // 设置状态栏和导航栏颜色
            window.setStatusBarColor(isWhiteTxt ? Color.WHITE : Color.BLACK);
            window.setNavigationBarColor(isWhiteTxt ? Color.WHITE : Color.BLACK);

            // With the edge-to-edge flag on, the root view background also gets the bar color.
            if (EdgeToEdgeUtil.useNewFeature) {
                window.getDecorView().getRootView().setBackgroundColor(isWhiteTxt ? Color.WHITE : Color.BLACK);
            }
        }
    }

    public void setPortraitStatusWhite(Window window) {
        setPortraitStatus(window, true);
    }
    public void setPortraitStatusBlack(Window window) {
        setPortraitStatus(window, false);
    }
    public void setPortraitStatus(Window window, boolean isWhiteTxt) {
        if (useLegacyWay()) {
            if (isWhiteTxt) {
                setStatusWhiteBg(window);
            } else {
                setStatusBlackBg(window);
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            // Portrait keeps the status bar shown and hides only the navigation bar.
            controller.show(WindowInsets.Type.statusBars());
            controller.hide(WindowInsets.Type.navigationBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

            // 亮色可理解为白色或浅灰色、暗色可理解为黑色或深灰色
            // 具体可查看 APPEARANCE_LIGHT_STATUS_BARS & APPEARANCE_LIGHT_NAVIGATION_BARS
            controller.setSystemBarsAppearance(isWhiteTxt ? 0b1000 : 0b0000, 0b1000);
            controller.setSystemBarsAppearance(isWhiteTxt ? 0b10000 : 0b00000, 0b10000);

            // 设置状态栏和导航栏颜色
            window.setStatusBarColor(isWhiteTxt ? Color.WHITE : Color.BLACK);
            window.setNavigationBarColor(isWhiteTxt ? Color.WHITE : Color.BLACK);

            if (EdgeToEdgeUtil.useNewFeature) {
                window.getDecorView().getRootView().setBackgroundColor(isWhiteTxt ? Color.WHITE : Color.BLACK);
            }
        }
    }

    public void setStatusWhiteBg(Window window) {
        // setSystemUiVisibility replaces the whole flag set, so any flag not built here is
        // cleared. API 23+ adds a white status bar with the light-status flag, API 26+ adds a
        // white navigation bar with its light flag, and API 19+ adds immersive sticky with hidden
        // navigation.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            window.setStatusBarColor(Color.WHITE);
            flag = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flag |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.setNavigationBarColor(Color.WHITE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    public void setStatusBlackBg(Window window) {
        // Same as setStatusWhiteBg but with black bars and no light flags, so the replacing call
        // clears any earlier light flag.
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0以后可以对状态栏文字颜色和图标进行修改
            window.setStatusBarColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.setNavigationBarColor(Color.BLACK);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag = SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * 使用旧方案
     *
     * @return true 旧方案 false 新方案 API 30新增接口
     */
    private boolean useLegacyWay() {
        // Up to and including API 30 (R) the legacy flags are used; above it, the legacy path is
        // still taken when isHarmonyOS reports true.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            return true;
        } else {
            return isHarmonyOS();
        }
    }

    /**
     * 是否鸿蒙OS
     * @return boolean
     */
    public boolean isHarmonyOS() {
        // The result is stored in the field, including false after any reflection failure, so
        // later calls return it without looking again.
        if (isHarmonyOS != null) {
            return isHarmonyOS;
        }
        try {
            @SuppressLint("PrivateApi")
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // Calls the static getOsBrand on a vendor class by reflection. The device matches only
            // when the returned object equals the expected brand string; a missing class or method
            // lands in the catch.
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            isHarmonyOS = "harmony".equals(osBrand);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "isHarmonyOS -> e: " + e.getMessage());
            isHarmonyOS = false;
        }
        return isHarmonyOS;
    }

    public String getModel() {
        // Build.MODEL is read and logged on the first call only; getBrand works the same way.
        // Because the fields are public, a caller can also preset them.
        if (model == null) {
            model = Build.MODEL;
            UniSdkUtils.d(TAG, "getModel -> model: " + model);
        }
        return model;
    }

    public String getBrand() {
        if (brand == null) {
            brand = Build.BRAND;
            UniSdkUtils.d(TAG, "getBrand -> brand: " + brand);
        }
        return brand;
    }
}
