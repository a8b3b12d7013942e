/*
 * Computes a fit-inside scale factor and keeps the display density in SharedPreferences, reading
 * it from the system again when the stored value is missing or over a minute old.
 */
package org.belnofen.widget.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;

public class ScreenUtil {

    public static final String DPI_CACHE = "[widget_sdk]dpi_cache";

    public static float getScale(float srcWidth, float srcHeight, float dstWidth, float dstHeight) {
        float scaleWidth = dstWidth /srcWidth;
        float scaleHeight = dstHeight /srcHeight;
        // Taking the smaller ratio makes the source fit both bounds: 200x100 into 100x100 gives
        // min(0.5, 1.0) = 0.5, while 100x100 into 400x300 gives min(4, 3) = 3, which is then
        // capped at 1.0 so nothing is enlarged.
        float scale = Math.min(scaleWidth, scaleHeight);
        // A zero destination size gives a zero ratio, and that case returns 1.0 rather than
        // shrinking to nothing.
        if (scale == 0.0f) {
            return 1.0f;
        }
        return Math.min(scale, 1.0f);
    }

    public static float updateDpi(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
        WindowManager mWindowManager =  (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        // setToDefaults overwrites the fields that getMetrics filled with the system defaults
        // before density is read.
        metrics.setToDefaults();
        float dpi = metrics.density;
        SharedPreferences.Editor edit = pref.edit();
        edit.putFloat("dpi", dpi);
        // getDpi compares against this timestamp for its one-minute expiry.
        edit.putLong("update_time", System.currentTimeMillis());
        edit.apply();
        Log.i("[widget_sdk]", "metrics:" + JSONObject.toJSONString(metrics) + ", dpi:" + dpi);
        return dpi;
    }

    public static float getDpi(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DPI_CACHE, Context.MODE_PRIVATE);
        float dpi = pref.getFloat("dpi", 0);
        long updateTime = pref.getLong("update_time", 0);
        // 60 * 1000 ms is one minute, and the default timestamp of 0 also counts as expired.
        boolean isExpire = System.currentTimeMillis() - updateTime >= 60 * 1000;
        if (dpi == 0 || isExpire) {
            dpi = updateDpi(context);
        }
        return dpi;
    }
}
