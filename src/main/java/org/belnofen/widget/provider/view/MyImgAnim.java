/*
 * On Android 12 and later, replaces the image view that MyImg built with one from a swing or clock
 * animation layout. AnimInfo and the widget size choose the layout, which is rooted at the view
 * named idStr + "_layout". The constructor then shows the image child that matches the scale type,
 * and for a clock type rotates it to the current time. getId returns that child, so the inherited
 * setters reach the animated image, and setBackWH sizes the outer layout.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

public class MyImgAnim extends MyImg {

    public static final String CENTER_CROP = "centerCrop";
    public static final String FIT_CENTER = "fitCenter";
    public static final String FIT_XY = "fitXY";
    private int layoutId;
    /**
     * Id of the visible image child; it stays 0 below Android 12, and getId then falls back to
     * MyImg's id.
     */
    private int childId;

    public MyImgAnim(Context context, Provider provider, String scaleType) {
        super(context, provider, scaleType);
    }

    public MyImgAnim(Context context, Provider provider, String scaleType, AnimInfo animInfo) {
        this(context, provider, scaleType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();
            layoutId = context.getResources().getIdentifier(idStr + "_layout", "id", context.getPackageName());

            // If the anim is neither swing nor clock, or a swing size is not small, medium or
            // large, mRemoteViews keeps what the superclass constructor set.
            if (animInfo.getAnim().equals("swing")) {
                if ("small".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_small, layoutId);
                } else if ("medium".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_medium, layoutId);
                } else if ("large".equals(provider.getSize())) {
                    mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_swing_anim_large, layoutId);
                }
            } else if (animInfo.getAnim().equals("clock")) {
                mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.one_clock_anim, layoutId);
            }
            // Only the variant that matches the scale type is made visible; a null or unknown
            // scale type picks the fitCenter variant.
            if (FIT_XY.equals(scaleType)) {
                childId = context.getResources().getIdentifier(idStr + "_img_fitXY", "id", context.getPackageName());
            } else if (CENTER_CROP.equals(scaleType)) {
                childId = context.getResources().getIdentifier(idStr + "_img_centerCorp", "id", context.getPackageName());
            } else {// fitCenter
                childId = context.getResources().getIdentifier(idStr + "_img_fitCenter", "id", context.getPackageName());
            }
            mRemoteViews.setViewVisibility(childId, View.VISIBLE);

            Integer flap = animInfo.getClockType();
            if (flap != null) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // The hour hand turns 360 degrees in 12 hours, so hours are folded to 0 to 11.
                hour = hour % 12;
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                // At 15:30:45 the hour becomes 3, so hourDegree = 30 * 3.5 = 105, minuteDegree = 6
                // * 30.75 = 184.5 and secondDegree = 6 * 45 = 270.
                float hourDegree = 30 * (hour + minute / 60f);
                float minuteDegree = 6 * (minute + second / 60f);
                float secondDegree = 6 * second;

                // Clock types 0, 1 and 2 act as the hour, minute and second hand; any other value
                // sets no rotation.
                if (flap.intValue() == 0) {
                    mRemoteViews.setFloat(childId, "setRotation", hourDegree);
                } else if (1 == flap.intValue()) {
                    mRemoteViews.setFloat(childId, "setRotation", minuteDegree);
                } else if (2 == flap.intValue()) {
                    mRemoteViews.setFloat(childId, "setRotation", secondDegree);
                }
            }
        }
    }

    @Override
    public int getId() {
        return childId != 0 ? childId : super.getId();
    }

    /**
     * Sizes the outer layout in dp, so ratio 1.5 with 100 x 80 gives 150 x 120; below Android 12
     * it does nothing.
     */
    public void setBackWH(float ratio, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(layoutId, width * ratio, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(layoutId, height * ratio, TypedValue.COMPLEX_UNIT_DIP);
        }
    }
}
