/*
 * Starts NeoXClient and checks that it stores the files directory plus "/neox" under NeoXRoot in
 * neox_config. It also checks that ntExtendFunc sends no reply for an empty methodId or for input
 * that is not JSON, and that the activity survives a full lifecycle down to destroy.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NeoXClientTest {
    @Test
    public void runsThroughItsLifecycleAndRefusesCallsWithoutMethodId() {
        ActivityController<NeoXClient> controller = Robolectric.buildActivity(NeoXClient.class).setup();
        NeoXClient client = controller.get();
        String root = client.getSharedPreferences("neox_config", Context.MODE_PRIVATE).getString("NeoXRoot", null);
        assertEquals(client.getFilesDir() + "/neox", root);

        List<String> replies = new ArrayList<>();
        SdkMgr.getInst().setExtendFuncListener(replies::add);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"\"}");
        SdkMgr.getInst().ntExtendFunc("not json");
        assertTrue(replies.isEmpty());

        // Stop, restart, start and resume run before the final teardown, so the restart path is
        // exercised and not only a single shutdown.
        controller.pause().stop().restart().start().resume().pause().stop().destroy();
        assertTrue(client.isDestroyed());
    }
}
