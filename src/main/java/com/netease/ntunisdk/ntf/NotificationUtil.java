/*
 * Shows one ongoing progress notification that opens ComebackActivity when tapped. init must run
 * first, with an Activity: it keeps the application context weakly, takes the NotificationManager,
 * asks for the notification permission and creates the channel. update builds a single
 * Notification.Builder on first use and reuses it, changing only title, text and progress. Every
 * post uses NOTICE_ID, so each update replaces the last, and dismiss removes it.
 */
package com.netease.ntunisdk.ntf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.netease.ntunisdk.kas.ComebackActivity;

import java.lang.ref.WeakReference;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Used both as the notification id and as the permission request code; it stays fixed for the
     * class name.
     */
    public static final int NOTICE_ID = Math.abs(TAG.hashCode());
    private static NotificationManager manager;
    private static NotificationChannel channel;
    private static final String CHANNEL_ID = "orbit-ntf";
    private static Notification.Builder builder;
    private static WeakReference<Context> ctxRef;

    public static void init(Context ctx) {
        // Later calls are ignored, so the first context passed in is the one kept.
        if (ctxRef != null)
            return;
        ctxRef = new WeakReference<>(ctx.getApplicationContext());
        manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 23 and up ctx must be an Activity, as it is cast to request the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity)ctx).requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, NOTICE_ID);
        }
        createNotificationChannel(ctx);
    }

    public static boolean inited() {
        return ctxRef != null;
    }

    static String createNotificationChannel(Context ctx) {
        // The channel is created once on API 26 and up; below that the id is still returned but
        // the builder ignores it. It relies on manager having been set by init.
        if (channel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            manager.createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }

    public static void update(String title, String text, int percent) {
        if (!inited()) {
            Log.e(TAG, "update but not inited");
            return;
        }
        Context ctx = ctxRef.get();
        if (builder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(ctx, createNotificationChannel(ctx));
            } else {
                builder = new Notification.Builder(ctx);
            }

            // FLAG_IMMUTABLE is only passed on API 23 and up, where the constant exists.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, ComebackActivity.class), flag);
            builder.setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setDefaults(8)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(ctx.getApplicationInfo().icon);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(Notification.CATEGORY_PROGRESS);
            }
        }
        builder.setContentTitle(title)
               .setContentText(text);
        int steps = 100;
        // Percent is clamped to 0..100 on a 100 step bar, so 150 shows full and -5 shows empty.
        builder.setProgress(steps, Math.max(0, Math.min(steps, percent)), false);

        manager.notify(NOTICE_ID, builder.build());
    }

    public static void dismiss() {
        if (!inited()) {
            Log.e(TAG, "dismiss but not inited");
            return;
        }
        manager.cancel(NOTICE_ID);
    }
}
