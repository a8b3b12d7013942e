package com.netease.neox;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * com.netease.neox is instrumented (robolectric.properties), so its engine callbacks reach the
 * EngineNatives shadows instead of the absent engine library; each test starts with none written
 * down.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NeoXTestBase {
    /**
     * The call list is static and outlives each test, so it is emptied before every test rather
     * than after.
     */
    @Before
    public void clearNativeCalls() {
        EngineNatives.calls.clear();
    }
}
