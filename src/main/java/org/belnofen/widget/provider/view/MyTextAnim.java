/*
 * On Android 12 and later, replaces the text view that MyText built with one from a swing or clock
 * animation layout. AnimInfo and the widget size choose the layout, which is rooted at idStr +
 * "_layout". The constructor shows the child idStr + "_text" and, for a clock type, rotates it to
 * the current hour, minute or second hand angle. getId then returns that child, so every MyText
 * setter styles the animated text.
 */
package org.belnofen.widget.provider.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

import org.belnofen.widget.R;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.provider.view.support.AnimInfo;

public class MyTextAnim extends MyText{

    private int layoutId;
    private int childId;

    public MyTextAnim(Context context, Provider provider, String appId, int param, AnimInfo animInfo) {
        super(context, provider, appId, param);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String idStr = animInfo.getIdStr();
            layoutId = context.getResources().getIdentifier(idStr + "_layout", "id", context.getPackageName());

            // If the anim or the swing size matches no branch, mRemoteViews keeps the layout that
            // MyText chose from the app id and param.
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
            // One text child is used whatever the style, unlike the scale-type variants of
            // MyImgAnim.
            childId = context.getResources().getIdentifier(idStr + "_text", "id", context.getPackageName());
            mRemoteViews.setViewVisibility(childId, View.VISIBLE);

            Integer flap = animInfo.getClockType();
            if (flap != null) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                hour = hour % 12;
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                // At 09:15:20 the hour is 9, so hourDegree = 30 * 9.25 = 277.5, minuteDegree = 6 *
                // 15.333 = 92 and secondDegree = 120.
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
        // On Android 12 and later this returns childId as resolved, with no fallback to MyText's
        // id.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? childId : super.getId();
    }
}
