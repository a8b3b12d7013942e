package com.netease.neox;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The NeoX area's tests share one sandbox: com.netease.neox is instrumented so that its engine
 * callbacks reach the EngineNatives shadows instead of the absent engine library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.netease.neox", shadows = {EngineNatives.CrashHunter.class, EngineNatives.NGPush.class,
        EngineNatives.Player.class, EngineNatives.Video.class, EngineNatives.Windowed.class})
public abstract class NeoXTestBase {
    @Before
    public void clearNativeCalls() {
        EngineNatives.calls.clear();
    }
}
