/*
 * Starts the client and checks the download module. It must be created as a second channel with
 * pay disabled, report a fixed version and a not-logged-in state, and send no reply to
 * extend-function calls.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.neox.NeoXClient;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The download channel module as the game's start makes it. */
@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {
    @Test
    public void startsWithoutPayAsASecondChannelAndIgnoresCalls() {
        Robolectric.buildActivity(NeoXClient.class).setup();
        SdkBase download = SdkMgr.getInst().getAllSdkInstMap().get("download");
        assertTrue(download instanceof SdkDownload);
        assertEquals("2.8.2", download.getSDKVersion());
        // The default passed is 0, so reading 1 shows the module set the flag.
        assertEquals(1, SdkMgr.getInst().getPropInt("INNER_MODE_NO_PAY", 0));
        assertEquals(1, SdkMgr.getInst().getPropInt("INNER_MODE_SECOND_CHANNEL", 0));
        assertEquals("not_login", download.getLoginSession());
        assertEquals("", download.getLoginUid());

        List<String> replies = new ArrayList<>();
        SdkMgr.getInst().setExtendFuncListener(replies::add);
        SdkMgr.getInst().ntExtendFunc("{\"channel\":\"download\",\"methodId\":\"start\"}");
        // Checked right after the call, so only an immediate reply would show up here.
        assertTrue(replies.isEmpty());
    }
}
