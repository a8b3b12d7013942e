/*
 * Computes a widget scale factor from the screen width in dp, caching width and density in the
 * widget_config_cache preferences; getScale calls updateScale first when either value is missing.
 */
package org.belnofen.widget.parse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;

public class ScreenUtil {

    /**
     * 更新缓存的屏幕宽度和密度
     */
    public static void updateScale(Context context) {
        SharedPreferences spf = context.getSharedPreferences("widget_config_cache", Context.MODE_PRIVATE);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        float widthPixels = 0;
        // In landscape heightPixels is stored as the width; any other undefined orientation leaves
        // 0, so getScale measures again next time.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            widthPixels = metrics.heightPixels;
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthPixels = metrics.widthPixels;
        }

        float density = metrics.density;
        SharedPreferences.Editor edit = spf.edit();
        edit.putFloat("widthPixels", widthPixels);
        edit.putFloat("density", density);
        edit.apply();
        Log.i("[UXWidget]", "metrics:" + JSON.toJSONString(metrics) + ",widthPixels:" + widthPixels + ",density:" + density);
    }

    /**
     * 按屏幕宽度(dp)计算缩放比例，最大为1
     */
    public static float getScale(Context context, String widgetSize, float originalWidth, float originalMargin) {
        SharedPreferences spf = context.getSharedPreferences("widget_config_cache", Context.MODE_PRIVATE);
        float widthPixels = spf.getFloat("widthPixels", 0);
        float density = spf.getFloat("density", 0);
        // apply() updates the in-memory preferences at once, so the re-read right after
        // updateScale sees the new values.
        if(widthPixels == 0 || density == 0) {
            updateScale(context);
            widthPixels = spf.getFloat("widthPixels", 0);
            density = spf.getFloat("density", 0);
        } else {
            Log.i("[UXWidget]", "from spf,widthPixels:" + widthPixels + ",density:" + density);
        }

        float scale = 1;
        if(widthPixels != 0) {
            float originalSreenWidth = widthPixels;
            // Small widgets use half the width and half the margin; at 1080 px, density 3 and
            // margin 24, small gives 1080*0.5/3 - 12 = 168 dp, other sizes 360 - 24 = 336 dp.
            if("small".equals(widgetSize)) {
                originalSreenWidth = originalSreenWidth * 0.5F / density - originalMargin * 0.5F;
            }
            else {
                originalSreenWidth = originalSreenWidth / density - originalMargin;
            }
            // Capped at 1 so widgets only shrink: originalWidth 200 for small gives 0.84, while
            // 300 for other sizes gives 1.12, capped to 1.
            scale = Math.min(originalSreenWidth / originalWidth, 1);
        }
        return scale;
    }

}
