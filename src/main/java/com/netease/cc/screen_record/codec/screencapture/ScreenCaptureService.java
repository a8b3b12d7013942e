/*
 * Runs as a foreground service to hold the screen-capture MediaProjection. A caller in the same
 * process binds through LocalBinder and can set a ServiceCallback. Starting the service with the
 * consent result in the extras "code" and "data" makes onStartCommand go foreground, using the
 * notification from the static NotificationBuilder or a default one. It then creates the
 * projection from that result and calls the callback, after which the projection is read with
 * getMediaProjection. onDestroy drops the projection reference and the notification.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.netease.cc.screen_record.codec.log.CCLog;

/**
 * Foreground service that holds the screen recording's MediaProjection, as newer Android asks of
 * apps that capture the screen. It is started with the consent result in the extras "code" and
 * "data", makes the projection and tells the bound recorder through its ServiceCallback.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "[CCR]";
    private static final String CHANNEL_ID = "cc_screen_record";
    private static final int NOTIFICATION_ID = 10665;

    public interface ServiceCallback {
        void onStartCommand();
    }

    /**
     * Builds the notification the service shows while it records.
     */
    public interface NotificationBuilder {
        Notification build(Context context);
    }

    public class LocalBinder extends Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

    /**
     * Static, so it must be set before the service starts and applies to every start.
     */
    private static NotificationBuilder sNotificationBuilder = null;

    private final IBinder mBinder = new LocalBinder();
    /**
     * The callback is invoked only if it was set before onStartCommand runs.
     */
    private ServiceCallback mCallback = null;
    private MediaProjection mMediaProjection = null;

    public static void SetNotificationBuilder(NotificationBuilder builder) {
        sNotificationBuilder = builder;
    }

    public void setCallback(ServiceCallback callback) {
        mCallback = callback;
    }

    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = sNotificationBuilder != null ? sNotificationBuilder.build(this) : defaultNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The service goes foreground before getMediaProjection, because newer Android
            // versions give a projection only to an app running a foreground service of the media
            // projection type, which Android Q and later take as the third argument.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        if (intent != null) {
            // A missing code reads as RESULT_CANCELED; without "data" no projection is made and
            // the field keeps its earlier value.
            int code = intent.getIntExtra("code", Activity.RESULT_CANCELED);
            Intent data = intent.getParcelableExtra("data");
            if (data != null) {
                MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                mMediaProjection = manager.getMediaProjection(code, data);
            }
        }
        CCLog.d(TAG, "capture service started, projection " + mMediaProjection);
        if (mCallback != null) {
            // Runs even when no projection was created, so the receiver should check
            // getMediaProjection for null.
            mCallback.onStartCommand();
        }
        // The system does not recreate the service after killing it; a recreated service would
        // have no consent extras anyway.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mMediaProjection = null;
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification defaultNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists leaves it in place, so this can run on
            // every start; low importance shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen recording",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The app's own icon serves as the small icon, which a notification needs.
        return builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle("Screen recording")
                .setOngoing(true)
                .build();
    }
}
