/*
 * Runs the emulator detection extend call without the native detector library, so the detector
 * never reports and the one-second wait expires. The reply then has isMumu false and result -1,
 * and -1 is also stored in the EmulatorDetectResult property. A later GetEmulatorResult call
 * answers with result 0.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ybuax.Flagclass;
import com.netease.ybuax.UniNetProxyJni;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** libybuaxz is absent: robolectric.properties instruments the detector, so its loadLibrary and native calls are no-ops. */
@RunWith(RobolectricTestRunner.class)
public class SdkybuaxwnyTest {
    private final SdkBase base = SdkMgr.getInst();

    @Test
    public void emulatorDetectionRunsToTheDetectorAndReportsItsResult() throws Exception {
        // Stopped straight away: this test only reads the replies the harness captured, and call
        // still returns them after stop.
        Harness h = new Harness();
        h.stop();
        // waittime 1 bounds the wait for the detector, and enableNetProxy sets
        // UniNetProxyJni.useUniNetProxy.
        base.ntExtendFunc("{\"methodId\":\"startEmulatorDetect\",\"nonce\":\"n1\",\"enableNetProxy\":true,\"waittime\":1}");
        assertEquals("1.6.1", Flagclass.VER);
        assertTrue(UniNetProxyJni.useUniNetProxy);
        JSONObject reply = new JSONObject(h.call(1));
        // the detector never finished, so the wait ran out with no result
        assertEquals("startEmulatorDetect dwrg false -1", reply.getString("methodId") + " " + reply.getString("JF_GAMEID")
                + " " + reply.getBoolean("isMumu") + " " + reply.getInt("result"));
        // The default of 9 makes sure that -1 was read from the stored property and not from the
        // fallback.
        assertEquals(-1, base.getPropInt("EmulatorDetectResult", 9));

        base.ntExtendFunc("{\"methodId\":\"GetEmulatorResult\"}");
        reply = new JSONObject(h.call(2));
        assertEquals("GetEmulatorResult 0", reply.getString("methodId") + " " + reply.getInt("result"));
    }
}
