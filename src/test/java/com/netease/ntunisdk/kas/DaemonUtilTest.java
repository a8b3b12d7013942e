/*
 * Runs a game activity through Robolectric's lifecycle controllers to check the background
 * keep-alive flow. Once init succeeds, stopping the activity must start DaemonService. The service
 * posts a foreground notification whose content intent opens ComebackActivity. Restarting the
 * activity must send ACTION_STOP_SELF, which makes the service stop itself, and onTimeout must
 * record a timestamp. A second test checks NotificationUtil's single progress notification through
 * update and dismiss.
 */
package com.netease.ntunisdk.kas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.ntf.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DaemonUtilTest {

    @Test
    public void keepAliveServiceRunsWhileTheGameIsInTheBackground() {
        ActivityController<NeoXClient> game = Robolectric.buildActivity(NeoXClient.class).setup();
        NeoXClient activity = game.get();
        assertTrue(DaemonUtil.init(activity));

        // Pausing and stopping puts the game in the background, and idling for a second lets a
        // delayed start of the service run.
        game.pause().stop();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals(DaemonService.class.getName(), start.getComponent().getClassName());

        // Only onCreate is called, so the foreground notification has to be posted during
        // creation.
        ServiceController<DaemonService> service = Robolectric.buildService(DaemonService.class, start).create();
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("dwrg is running", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ComebackActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        game.restart().start();
        Intent stop = shadowOf(activity).getNextStartedService();
        assertEquals(DaemonUtil.ACTION_STOP_SELF, stop.getAction());
        // The stop intent goes through onStartCommand with flags 0 and start id 1, and the service
        // is then expected to call stopSelf.
        service.withIntent(stop).startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        service.get().onTimeout(1, 0);
        // The default of 0 stands for a missing key, so a value above 0 shows that onTimeout wrote
        // the key.
        assertTrue(activity.getSharedPreferences("kas_timeout", Context.MODE_PRIVATE).getLong("last_timestamp", 0) > 0);
    }

    @Test
    public void progressNotificationShowsUpdatesAndGoes() {
        NeoXClient activity = Robolectric.buildActivity(NeoXClient.class).setup().get();
        NotificationUtil.init(activity);
        NotificationUtil.update("Download", "patch", 150);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(NotificationUtil.NOTICE_ID);
        // Progress 150 is stored as 100, and the title is the first argument, which gives
        // "Download 100".
        assertEquals("Download 100", n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.getInt(Notification.EXTRA_PROGRESS));
        NotificationUtil.update("Download", "patch", 40);
        // A later update replaces the notification with the same id and keeps a progress of 40 as
        // it is.
        assertEquals(40, shadowOf(nm).getNotification(NotificationUtil.NOTICE_ID).extras.getInt(Notification.EXTRA_PROGRESS));
        NotificationUtil.dismiss();
        assertEquals(0, shadowOf(nm).size());
    }
}
