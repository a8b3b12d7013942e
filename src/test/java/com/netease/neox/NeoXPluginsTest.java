/*
 * Exercises the push, CC live and orientation behaviour of NeoXClient's plugins under Robolectric.
 * Each is judged by log lines read back through ShadowLog, by entries in EngineNatives.calls, and
 * by the alarms, notifications, channels and requested orientation that Robolectric's shadows
 * hold. The push tests run from a launch by an opened notification through local notification
 * scheduling to fired alarms. The CC test follows a live and a VOD player from creation to pause,
 * resume and destroy. Several checks idle the main looper first, since posted work only runs then.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class NeoXPluginsTest extends NeoXTestBase {

    /**
     * Messages only, in logging order, for the given tag; ShadowLog keeps them for the whole test,
     * so contains checks also see earlier lines.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Launch intent with the notify_* extras the push plugin reads: a request id, a title, a fixed
     * message and an ngpush JSON payload.
     */
    private static Intent opened(String reqid, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), NeoXClient.class)
                .putExtra("notify_reqid", reqid).putExtra("notify_title", title).putExtra("notify_msg", "come back")
                .putExtra("notify_ngpush", "{\"k\":1}");
    }

    @Test
    public void pushStartsReportsOpenedNotificationsAndSubscribes() {
        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class, opened("r1", "Event")).setup();
        PluginNGPush push = (PluginNGPush) controller.get().getPlugin("ngpush");
        // The opened notification must be the first engine call after launch and carry only title
        // and message; the payload instead appears wrapped as {"ngpush":...} in the
        // reported-opened log line.
        assertEquals("NativeOnNotification(Event,come back)", EngineNatives.calls.get(0));
        assertTrue(logs("PushManager").contains("reportNotificationOpened r1 {\"ngpush\":{\"k\":1}}"));

        // newIntent covers an activity that is already running: the second request id must be
        // reported the same way as the first.
        controller.newIntent(opened("r2", "Again"));
        assertTrue(logs("PushManager").contains("reportNotificationOpened r2 {\"ngpush\":{\"k\":1}}"));

        assertNull(push.getPushToken());
        push.setNiepushMode(2);
        push.startNGPush();
        // The push token is only expected once the main looper has been idled after startNGPush.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(push.getPushToken());
        assertTrue(logs("PushManager").contains("setNiepushMode 2"));
        // The arguments go in as uid, aid, role, service, me, but the log lists service first and
        // uid third, so that order is what the match depends on.
        push.subscribe("uid", "aid", "role", "service", "me");
        assertTrue(logs("PushManager").contains("subscribe service,aid,uid,role,me"));
    }

    @Test
    public void localNotificationsAreScheduledAndRemoved() {
        PluginNGPush push = (PluginNGPush) Robolectric.buildActivity(NeoXClient.class).setup().get().getPlugin("ngpush");
        push.startNGPush();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));

        push.newNotification("weekly", "Raid", "starts soon", "{}");
        push.setTime("weekly", 20, 30, 0, "UTC");
        // Weekday 3 is expected to land on Calendar.WEDNESDAY, whose constant is 4, at 20:30 UTC;
        // the trigger must also lie in the future whatever today's date is.
        push.setWeekRepeat("weekly", 3);
        push.startNotification("weekly");
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // The alarm's saved intent names the notification by its id under the "id" extra.
        assertEquals("weekly", shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent().getStringExtra("id"));
        assertEquals(Calendar.WEDNESDAY, at.get(Calendar.DAY_OF_WEEK));
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());

        // Removing the only pending notification must cancel its alarm too, leaving none
        // scheduled.
        push.removePendingNotification("weekly");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        push.newNotification("monthly", "Pass", "renews", "{}");
        push.setTime("monthly", 8, 0, 0, "UTC");
        push.setMonthRepeat("monthly", 15);
        push.startNotification("monthly");
        at.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        // Month day 15 maps straight to DAY_OF_MONTH 15, with no shift like the weekday's.
        assertEquals(15, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        // removeAllPendingNotifications must cancel every alarm that was scheduled.
        push.removeAllPendingNotifications();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // After the removal, starting "weekly" again is expected to log a startAlarm error under
        // NXLog.
        push.startNotification("weekly");
        assertTrue(logs("NXLog").contains("NativePushManager startAlarm err"));
    }

    @Test
    public void firedAlarmsShowTheirNotificationsAndADailyOneIsArmedAgain() throws Exception {
        PluginNGPush push = (PluginNGPush) Robolectric.buildActivity(NeoXClient.class).setup().get().getPlugin("ngpush");
        push.startNGPush();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        push.newNotification("soon", "Raid", "in a minute", "{}");
        push.setOnceLater("soon", 60);
        push.startNotification("soon");
        push.newNotification("daily", "Bonus", "claim it", "{}");
        push.setTime("daily", 9, 0, 0, "UTC");
        push.setDayRepeat("daily");
        push.startNotification("daily");
        // Kept before firing so that the re-armed daily alarm below can be compared with it, 24 ×
        // 3600 × 1000 ms later.
        long dailyAt = alarms.getScheduledAlarms().get(1).getTriggerAtMs();

        // Iterates a copy, since sending the daily alarm's operation schedules it again and
        // changes the live list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms().toArray(new ShadowAlarmManager.ScheduledAlarm[0])) {
            alarm.operation.send();
        }
        // The sent PendingIntents only deliver their broadcasts once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each local notification is looked up with its id as the tag and 0 as the notification
        // id.
        Notification soon = shadowOf(nm).getNotification("soon", 0);
        assertEquals("Raid in a minute", soon.extras.getString(Notification.EXTRA_TITLE) + " " + soon.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(NeoXClient.class.getName(), shadowOf(soon.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Bonus", shadowOf(nm).getNotification("daily", 0).extras.getString(Notification.EXTRA_TITLE));
        // the daily one is set again for the next day; the one-off is not
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(dailyAt + 24 * 3600 * 1000L, alarms.getScheduledAlarms().get(1).getTriggerAtMs());
    }

    @Test
    public void newOppoDeviceIdCreatesTheNotificationChannel() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No activity is built in this test, so the broadcast must reach a receiver that exists
        // without NeoXClient; huawei_1 must leave the channel absent while oppo_1 creates it.
        app.sendBroadcast(new Intent("com.netease.pushclient.NEW_DEVID").setPackage(app.getPackageName()).putExtra("devid", "huawei_1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nm.getNotificationChannel("nxngpush_oppo_channel"));

        app.sendBroadcast(new Intent("com.netease.pushclient.NEW_DEVID").setPackage(app.getPackageName()).putExtra("devid", "oppo_1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Game notices", nm.getNotificationChannel("nxngpush_oppo_channel").getName().toString());
        assertEquals("nxngpush_oppo_group", nm.getNotificationChannel("nxngpush_oppo_channel").getGroup());
    }

    @Test
    public void ccLivePlayersStartWithTheLoginAndReportOnlyWithAHandle() {
        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        PluginCCLive live = (PluginCCLive) controller.get().getPlugin("cclive");

        CCPlayer player = live.createCCPlayer();
        player.playLive("rtmp://live/1");
        // A play call before login must not reach StartPlay at all.
        assertTrue(logs("IjkMediaPlayer").stream().noneMatch(m -> m.startsWith("StartPlay")));

        player.login("src1", "", "domain");
        player.setUserInfo(42, "dev1");
        player.setExtraInfo(null);
        player.setDecodeRawData(true);
        player.playLive("rtmp://live/1");
        // The whole line is matched, so any change in StartPlay's field order or defaults breaks
        // this check.
        assertTrue(logs("IjkMediaPlayer").contains("StartPlay rtmp://live/1,src1,guest@mail.example,42,dev1,,,false"));
        shadowOf(Looper.getMainLooper()).idle();
        // This live player never got a handle, so none of its callbacks may reach the engine.
        assertTrue(EngineNatives.calls.isEmpty());

        CCPlayer vod = live.createCCPlayer();
        vod.setHandle(7);
        vod.setDecodeRawData(true);
        vod.playVOD("http://vod/1.mp4", "/cache/1");
        vod.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logs("IjkMediaPlayer").toString(), logs("IjkMediaPlayer").contains("setAvFormatOption user-agent=ccplayersdk")
                && logs("IjkMediaPlayer").stream().anyMatch(m -> m.startsWith("configPlayerSetting {\"saveToLocal\":\"\\/cache\\/1\"")));
        // With handle 7 set, the VOD player's callbacks must arrive in exactly this order once the
        // looper is idled, and the seek also moves getCurrentPosition to 1500.
        assertEquals(List.of("nativeOnAudioReady(7)", "nativeOnBufferUpdate(7)", "nativeOnVideoReady(7)", "nativeOnSeekComplete(7)"),
                EngineNatives.calls);
        assertEquals(1500, vod.getCurrentPosition());

        // The repeated 1 is reported once: only a change of free-stream state adds a
        // nativeOnFreeFlow entry, with 1 as true and 0 as false.
        vod.notifyIsFreeStream(1);
        vod.notifyIsFreeStream(1);
        vod.notifyIsFreeStream(0);
        assertEquals(List.of("nativeOnFreeFlow(7,true)", "nativeOnFreeFlow(7,false)"), EngineNatives.calls.subList(4, 6));

        // Pausing mutes both created players, giving two "setMuted 1" lines; after vod is
        // destroyed, resuming unmutes only the live player, so there is one "setMuted 0".
        controller.pause();
        assertEquals(2, logs("IjkMediaPlayer").stream().filter("setMuted 1"::equals).count());
        live.destroyCCPlayer(vod);
        controller.resume();
        assertEquals(1, logs("IjkMediaPlayer").stream().filter("setMuted 0"::equals).count());

        // With no data fed in, the control calls return 0 and both fetches return null.
        assertEquals(0, live.controlMsg("join", 3));
        assertNull(live.fetchMsg());
        assertEquals(0, live.controlLiveData("{\"room\":1}"));
        assertNull(live.fetchLiveData());
    }

    @Test
    public void orientationFollowsTheDeviceWhenAutoRotateIsOn() {
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // The sensor is added and auto-rotate switched on before the activity is built, as the
        // test expects the client to pick up the accelerometer while starting.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        NeoXClient client = Robolectric.buildActivity(NeoXClient.class).setup().get();

        // Gravity of 9.8 along x means the device lies on its side, so sensor landscape is
        // requested; gravity along y turns it back to sensor portrait.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, client.getRequestedOrientation());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 9.8f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, client.getRequestedOrientation());

        // With auto-rotate off, the same landscape reading must leave portrait in place, and the
        // activity must not finish.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{9.8f, 0f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, client.getRequestedOrientation());
        assertFalse(client.isFinishing());
    }
}
