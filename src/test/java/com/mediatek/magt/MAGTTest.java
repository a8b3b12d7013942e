/*
 * Exercises the MAGT SDK's Java side under Robolectric and checks what each call returns with the
 * device service missing, present, and refusing the client. The first test acquires the init
 * provider by its authority and registers a "magt" binder service partway through. Because the
 * dispatcher keeps a service once it has found one, the steps must run in this order. The second
 * test calls the data exchange directly to see which record types it converts between objects and
 * int buffers, and how many records it copies.
 */
package com.mediatek.magt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderClient;
import android.os.Process;

import com.mediatek.magt.impl.MagtSystemService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class MAGTTest {
    /** Only this test gives the device's "magt" service: the API's dispatcher keeps it once found. */
    @Test
    public void startsWithTheAppAndItsCallsReachTheDeviceService() {
        // Acquiring the client by authority makes Robolectric create the init provider, whose
        // creation fills initCache and readies the display provider checked next;
        // try-with-resources releases the client.
        try (ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("com.netease.dwrg.MAGTInitProvider")) {
            assertTrue(client.getLocalContentProvider() instanceof MAGTInitProvider);
        }
        assertEquals("com.netease.dwrg", MAGTInitProvider.initCache.packageName);
        assertTrue(DisplayProvider.isReady());
        assertSame(MAGTDataExchange.Instance, NativeHolder.library.exchange);
        assertEquals(MAGTVersion.SDKVersion.ToCode(), NativeHolder.library.sdkVersion);
        // the engine's calls go through the native library to the dispatcher; vsync pacing is not started
        assertEquals(-7, MAGTServiceAPI.getTimeToNextVSync(0));

        // The service is marked unavailable before any service is added, because a found service
        // is kept and the -6 answers could not be seen afterwards.
        ShadowServiceManager.setServiceAvailability("magt", false);
        assertEquals(-6, MAGTServiceAPI.init(1, Process.myPid(), Process.myTid(), 7, null));
        assertEquals(-6, MAGTExtensionAPI.InitServiceExtension("com.netease.dwrg", "sign", null));

        ShadowServiceManager.setServiceAvailability("magt", true);
        ShadowServiceManager.addBinderService("magt", IMagtService.class, new MagtSystemService());
        // The version query goes through the registered service and returns that service's version
        // code.
        assertEquals(MagtSystemService.VERSION.ToCode(), MAGTServiceAPIEx.queryServiceVersion(MAGTVersion.SDKVersion.ToCode()));
        assertEquals(1, MAGTServiceAPIEx.queryServiceVersionData().major);

        // the licence check holds: a licence pack the native library cannot open fails the SDK's
        // own check, and the device admits no client
        assertEquals(-2, MAGTServiceAPI.init(1, Process.myPid(), Process.myTid(), 7, "plain".getBytes()));
        // With no licence pack the call still reaches the device, which answers -8; the init
        // provider caches the pid and tid passed in even though the client is refused.
        assertEquals(-8, MAGTServiceAPI.init(1, Process.myPid(), Process.myTid(), 7, null));
        assertEquals(Process.myTid(), MAGTInitProvider.initCache.tid);
        assertEquals(Process.myPid(), MAGTInitProvider.initCache.pid);
        assertFalse(MAGTServiceAPI.isServiceConnected());
        // Each of these service calls gets the same -8; registering a null event callback answers
        // -7 instead.
        assertEquals(-8, MAGTServiceAPIEx.startService(0));
        assertEquals(-8, MAGTServiceAPIEx.queryBoostCPURaw(new int[2]));
        assertEquals(-8, MAGTServiceAPIEx.initGameConfigRaw(new int[] { 700, 60 }, 1));
        assertEquals(-8, MAGTExtensionAPI.InitServiceExtension("com.netease.dwrg", "sign", null));
        assertEquals(-7, MAGTExtensionAPI.RegisterAppEventCallback(null));
        // No licence comes back for a pack that cannot be opened.
        assertNull(MAGTAuth.ObtainValidLicense(1, "com.netease.dwrg", "plain".getBytes()));
    }

    @Test
    public void exchangesDataByTypeAndRefusesOtherTypes() {
        MAGTDataExchange dex = MAGTDataExchange.Instance;
        // Types 0 and 12 are refused for allocation and for export, where ExportData signals the
        // refusal with -1.
        assertNull(dex.Alloc(0, 1));
        assertNull(dex.Alloc(12, 1));
        assertEquals(-1, dex.ExportData(new SystemIndex(), 12, new int[3], 0, 1));

        SystemIndex index = new SystemIndex();
        index.indexId = 701;
        index.value0 = 5;
        index.value1 = 9;
        int[] out = new int[3];
        // Type 1 writes a SystemIndex as three ints, the id and then the two values, and returns
        // the number of records written.
        assertEquals(1, dex.ExportData(index, 1, out, 0, 1));
        assertArrayEquals(new int[] { 701, 5, 9 }, out);

        // as many records as both the array and the buffer hold
        ThreadLoad[] loads = new ThreadLoad[2];
        // Five records are asked for, but the array has two slots and the eight-int buffer holds
        // two four-int records, so two are set up; the second comes from 12, 1, 2, 4, giving tid
        // 12 and preemptTime 4.
        assertEquals(2, dex.SetupObject(loads, 8, new int[] { 11, 1, 2, 3, 12, 1, 2, 4 }, 0, 5));
        assertEquals(12, loads[1].tid);
        assertEquals(4, loads[1].preemptTime);
        // nothing set up: the service is not called
        assertEquals(-2, MAGTServiceAPIEx.registerCriticalThreadsRaw(new int[0], 0));
    }
}
