/*
 * Checks that FFT data passed to the shared analyse manager reaches the registered callback as the
 * very same array, not a copy.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class CCMiniFftAnalyzeManagerTest {
    @Test
    public void handsNativeFftDataToTheGame() {
        AtomicReference<int[]> got = new AtomicReference<>();
        CCMiniFftAnalyzeManager.getInstance().setFftAnalyzeCallback(got::set);
        int[] data = {3, 1, 4};
        CCMiniFftAnalyzeManager.getInstance().onFftData(data);
        assertSame(data, got.get());
    }
}
