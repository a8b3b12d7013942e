package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.UniSdkUtils;

/**
 * Resumes the game's login-success report once the protocol shown at that point was agreed to.
 */
public class GameLoginHelper {

    /**
     * Static and stateless, so it may be called any number of times; each call only adds a log
     * line.
     */
    public static void continueGameLoginSuccess() {
        // The base keeps no work behind the game's login-success report, so there is nothing held to
        // run; the resume is logged.
        UniSdkUtils.i("GameLoginHelper", "continueGameLoginSuccess");
    }
}
