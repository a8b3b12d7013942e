/*
 * Base class for widget views built as RemoteViews: subclasses assign mRemoteViews and override
 * getId, and every setter here targets the view with that id. On Android 12 and later, the
 * position and size setters set the left and top margins and the layout width and height in dp,
 * scaled by ratio. They also record the scaled values for the getters. setUrl attaches a click
 * PendingIntent that either broadcasts to WidgetBroadcastReceiver or opens WidgetJumpActivity,
 * carrying the click settings as a JSON extra.
 */
package org.belnofen.widget.provider.view;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;

import org.belnofen.widget.WidgetBroadcastReceiver;
import org.belnofen.widget.WidgetJumpActivity;
import org.belnofen.widget.provider.Provider;
import org.belnofen.widget.util.ColorUtil;

public class MyView {
    protected Context mContext;
    protected Provider provider;
    /**
     * This class never assigns it, so a subclass must do so before any setter runs.
     */
    protected RemoteViews mRemoteViews;
    /**
     * X, Y, W and H hold the last values set, already multiplied by ratio; below Android 12 the
     * setters skip them, so they stay 0.
     */
    private float X;
    private float Y;
    private float W;
    private float H;

    protected MyView() {}

    public MyView(Context context, Provider provider) {
        this.mContext = context;
        this.provider = provider;
    }

    public RemoteViews remoteView() {
        return mRemoteViews;
    }

    public void setX(float ratio, float x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // x is scaled into a left margin in dp, so ratio 1.2 and x 50 give 60 dp.
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x * ratio, TypedValue.COMPLEX_UNIT_DIP);
            X = x * ratio;
        }
    }

    public void setXY(float ratio, float x, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_LEFT, x * ratio, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y * ratio, TypedValue.COMPLEX_UNIT_DIP);
            X = x * ratio;
            Y = y * ratio;
        }
    }

    public void setY(float ratio, float y) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutMargin(getId(), RemoteViews.MARGIN_TOP, y * ratio, TypedValue.COMPLEX_UNIT_DIP);
            Y = y * ratio;
        }
    }

    public void setWH(float ratio, float width, float height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), width * ratio, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), height * ratio, TypedValue.COMPLEX_UNIT_DIP);
            W = width * ratio;
            H = height * ratio;
        }
    }

    public void setW(float ratio, float width) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutWidth(getId(), width * ratio, TypedValue.COMPLEX_UNIT_DIP);
            W = width * ratio;
        }
    }

    public void setH(float ratio, float height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mRemoteViews.setViewLayoutHeight(getId(), height * ratio, TypedValue.COMPLEX_UNIT_DIP);
            H= height * ratio;
        }
    }

    public void setUrl(int appWidgetId, JSONObject jo) {

        String click = jo.getString("click");
        String dataKey = jo.getString("dataKey");
        String url = jo.getString("url");
        String audioSrc = jo.getString("audioSrc");

        // A null or empty click leaves the view without a click handler, and the other three
        // fields are ignored.
        if (click != null && !click.isEmpty()) {
            PendingIntent pi = null;
            // Only the exact value "request" sends a broadcast with the fixed action; any other
            // non-empty value launches WidgetJumpActivity.
            if  ("request".equals(click)) {
                //---------------------create action----------------------------
                Intent updateIntent = new Intent(mContext, WidgetBroadcastReceiver.class);
                updateIntent.setAction("org.belnofen.widget.WIDGET_ACTION");
                putExtraData(updateIntent, provider.getAppId(), provider.getSize(), appWidgetId, url, dataKey, click, audioSrc);
                // Intents for the same component and action match regardless of extras, so a
                // random request code below 10000 keeps FLAG_UPDATE_CURRENT from usually replacing
                // another view's extras. Two calls can still draw the same code. Android 12 and
                // later requires a mutability flag.
                pi = PendingIntent.getBroadcast(mContext, (int) (Math.random() * 10000), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                Intent updateIntent = new Intent(mContext, WidgetJumpActivity.class);
                putExtraData(updateIntent, provider.getAppId(), provider.getSize(), appWidgetId, url, dataKey, click, audioSrc);
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                updateIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                pi = PendingIntent.getActivity(mContext, (int) (Math.random() * 10000), updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            mRemoteViews.setOnClickPendingIntent(getId(), pi);
        }
    }

    /**
     * Packs the widget identity and click settings into one JSON string extra named widgetExtra
     * for the receiving component.
     */
    private void putExtraData(Intent intent, String appId, String size, int appWidgetId, String url, String dataKey, String click, String audioSrc) {
        JSONObject jo = new JSONObject();
        jo.put("appId", appId);
        jo.put("size", size);
        jo.put("appWidgetId", appWidgetId);
        jo.put("url", url);
        jo.put("dataKey", dataKey);
        jo.put("click", click);
        jo.put("audioSrc", audioSrc);
        intent.putExtra("widgetExtra", jo.toJSONString());
    }

    public int getId() {
        // Subclasses override this; every setter and the click handler target whatever id it
        // returns.
        return 0;
    }

    public void setBackgroundColor(String backgroundColor) {
        // The string overload converts hex through ColorUtil.hexStr2Rgb, and the int overload
        // takes a colour that is already converted.
        mRemoteViews.setInt(getId(), "setBackgroundColor", ColorUtil.hexStr2Rgb(backgroundColor));
    }

    public void setBackgroundColor(int backgroundColor) {
        mRemoteViews.setInt(getId(), "setBackgroundColor", backgroundColor);
    }

    public void setOpacity(float opacity) {
        // View.setAlpha expects a value from 0 (transparent) to 1 (opaque).
        mRemoteViews.setFloat(getId(), "setAlpha", opacity);
    }

    public void setFullScreen(float ratio) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Sizes the view to the provider's width and height times ratio in dp, and records
            // them as setWH does.
            mRemoteViews.setViewLayoutWidth(getId(), provider.getWidth() * ratio, TypedValue.COMPLEX_UNIT_DIP);
            mRemoteViews.setViewLayoutHeight(getId(), provider.getHeight() * ratio, TypedValue.COMPLEX_UNIT_DIP);
            W = provider.getWidth() * ratio;
            H = provider.getHeight() * ratio;
        }
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public float getW() {
        return W;
    }

    public float getH() {return H;}
}
