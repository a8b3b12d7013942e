/*
 * Drives MCountService through Robolectric's intent-service controller and checks what it leaves
 * behind. A start intent bumps a counter in SharedPreferences named from its "0" and "1" extras.
 * It also arms an alarm that re-sends the service after the delay in extra "3". The alarm's saved
 * intent is then fed back in, and a start with no "0" extra is shown to store and schedule
 * nothing.
 */
package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.netease.neox.NeoXTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class MCountServiceTest extends NeoXTestBase {

    /**
     * handleIntent runs the service's intent handling synchronously on the test thread, so the
     * alarm and preference writes are visible as soon as the call returns.
     */
    private static void handle(Intent intent) {
        Robolectric.buildIntentService(MCountService.class, intent).handleIntent();
    }

    @Test
    public void countsAndSchedulesTheNextHeartbeat() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent start = new Intent(MCountService.ACTION).putExtra("0", "key1").putExtra("1", "google")
                .putExtra("2", false).putExtra("3", 60_000L);
        handle(start);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Robolectric's paused clock does not move between the call and this line, so the trigger
        // must be exactly now plus the 60 000 ms from extra "3".
        assertEquals(SystemClock.elapsedRealtime() + 60_000L, alarm.getTriggerAtMs());
        Intent next = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MCountService.class.getName(), next.getComponent().getClassName());
        assertEquals("key1", next.getStringExtra("0"));
        assertEquals(1, app.getSharedPreferences("mcount_key1_google", Context.MODE_PRIVATE).getInt("count_background", 0));

        // the alarm's start has no foreground extra: the stored state and delay are used
        handle(next);
        // The alarm for the same service intent replaces the earlier one instead of adding a
        // second, so the count stays at one while the counter reaches two.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, app.getSharedPreferences("mcount_key1_google", Context.MODE_PRIVATE).getInt("count_background", 0));

        handle(new Intent(MCountService.ACTION).putExtra("1", "google"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(app.getSharedPreferences("mcount_null_google", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
