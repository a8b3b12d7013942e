/*
 * Foreground service used while the app has no started activity. On creation it posts an ongoing,
 * minimum-priority notification through startForeground. If DaemonUtil.isBackgroundAudioOn is set,
 * it also loops the raw resource named orbit through a MediaPlayer. DaemonUtil starts it, and
 * stops it with an intent whose action is STOP_SELF, which onStartCommand turns into stopSelf.
 * onDestroy releases the player and removes the notification, and the system timeout callbacks
 * record a timestamp through DaemonUtil before stopping.
 */
package com.netease.ntunisdk.kas;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

public class DaemonService extends Service {
    private static final String TAG = "DaemonService";

    @Override
    public void onCreate() {
        super.onCreate();
        boolean ok = false;
        // Notification.Builder is used from API 18, and older releases fall back to a bare
        // Notification. On O and later the builder needs a channel id, which
        // createNotificationChannel supplies while creating the channel only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(this, DaemonUtil.createNotificationChannel(this));
            } else {
                builder = new Notification.Builder(this);
            }
            // Tapping launches ComebackActivity, which finishes immediately. The content text is
            // the message set through setForegroundMessage when it is non-empty, otherwise the
            // unikas_message string resource.
            builder.setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            new Intent(this, ComebackActivity.class), PendingIntent.FLAG_IMMUTABLE))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle(DaemonUtil.getTextWithAppName(this, "unikas_title"))
                    .setContentText(TextUtils.isEmpty(DaemonUtil.FG_MSG) ? DaemonUtil.getText(this, "unikas_message") : DaemonUtil.FG_MSG);
            // A drawable named notificationkit is preferred as the small icon. getIdentifier
            // returns 0 when it is absent, and then the app icon is used.
            int smallIcon = getResources().getIdentifier("notificationkit",
                    "drawable",
                    getPackageName());
            if (smallIcon != 0) {
                builder.setSmallIcon(smallIcon);
            } else {
                builder.setSmallIcon(getApplicationInfo().icon);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(Notification.CATEGORY_SERVICE);
            }
            ok = startMyselfAsForeground(DaemonUtil.NOTICE_ID, builder.build());
        } else {
            ok = startMyselfAsForeground(DaemonUtil.NOTICE_ID, new Notification());
        }
        // Returning here leaves mMediaPlayer null, so no audio plays and onDestroy has no player
        // to release.
        if (!ok) {
            Log.e(TAG, "startForeground fail, fallback to a normal service which will not keep background mode alive.");
            return;
        }

        if (DaemonUtil.isBackgroundAudioOn) {
            try {
                // A failed create leaves mMediaPlayer null, so looping playback starts only when a
                // player was obtained.
                mMediaPlayer = MediaPlayer.create(getApplicationContext(), getResources().getIdentifier("orbit",
                        "raw",
                        getPackageName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.setLooping(true);
                mMediaPlayer.start();
            }
        }

    }

    /**
     * Wraps startForeground so that any Throwable becomes a false result instead of escaping from
     * onCreate.
     */
    private boolean startMyselfAsForeground(int id, Notification notification) {
        boolean ok = false;
        try {
            startForeground(id, notification);
            ok = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ok;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, including the plain start intent from DaemonUtil.start, leaves the
        // service running.
        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(DaemonUtil.ACTION_STOP_SELF)) {
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is stopped, reset and released before the reference is dropped, so its native
        // resources are freed.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Leaves foreground state and removes its notification, then also cancels NOTICE_ID
            // directly through NotificationManager.
            stopForeground(true);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(DaemonUtil.NOTICE_ID);
        }
    }

    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);
        Log.e(TAG, "onTimeout:" + startId);
        DaemonUtil.writeOnTimeout(this);
        stopSelf();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        Log.e(TAG, "onTimeout:" + startId + ", " + fgsType);
        DaemonUtil.writeOnTimeout(this);
        stopSelf();
    }

    /**
     * Stays null unless background audio is on and creation succeeded; it is cleared in onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;

}
