/*
 * Checks how NeoXClient startup sets PluginManager's text server flag, and that an updateConfig
 * extend call reaches PluginManager's config. Each activity setup runs init again, so the three
 * asserts show the order of precedence. The channel default gives 9. A debug marker file on
 * mounted external storage gives 10 and turns on debug logging. The DYNAMIC_TEXT_DOMAIN property
 * then overrides both with its own value, even though the marker file is still present.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SdkNgpluginTest {
    private final SdkBase base = SdkMgr.getInst();

    @Test
    public void initPicksTheTextServerAreaAndUpdateConfigHandsTheConfigOn() throws Exception {
        // the app's config names the netease_global channel
        Robolectric.buildActivity(NeoXClient.class).setup();
        assertEquals("9", PluginManager.getTextServerFlag());

        // the debug marker file on external storage selects the test area
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File marker = new File(Environment.getExternalStorageDirectory(), ".data/ntUniSDK/ngplugin/debug_log");
        // Both mkdirs and createNewFile must succeed, or the next setup would test the default
        // path again.
        assertTrue(marker.getParentFile().mkdirs() && marker.createNewFile());
        Robolectric.buildActivity(NeoXClient.class).setup();
        assertEquals("10", PluginManager.getTextServerFlag());
        assertTrue(PluginLogger.isDebug());

        base.setPropStr("DYNAMIC_TEXT_DOMAIN", "5");
        Robolectric.buildActivity(NeoXClient.class).setup();
        assertEquals("5", PluginManager.getTextServerFlag());

        // The call has no channel field, yet it still reaches the plugin, whose config then holds
        // textVersion 4.
        base.ntExtendFunc("{\"methodId\":\"updateConfig\",\"textVersion\":4}");
        assertEquals(4, PluginManager.getConfig().getInt("textVersion"));
    }
}
