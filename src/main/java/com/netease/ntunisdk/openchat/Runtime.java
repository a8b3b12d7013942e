/*
 * Process-wide singleton holding one flag that records whether a login retry has already happened,
 * set by setHasRetryLogin and cleared by resetRetryLogin.
 */
package com.netease.ntunisdk.openchat;

import java.util.concurrent.atomic.AtomicBoolean;

public class Runtime {

    private static Runtime sInstance;

    private AtomicBoolean hasRetryLogin = new AtomicBoolean(false);

    private Runtime() {
    }

    public static Runtime getInstance() {
        // The instance is created lazily on first use, and the check is repeated under the class
        // lock so that two threads cannot both create one.
        if (sInstance == null) {
            synchronized (Runtime.class) {
                if (sInstance == null) {
                    sInstance = new Runtime();
                }
            }
        }
        return sInstance;
    }

    public synchronized boolean hasRetryLogin() {
        return hasRetryLogin.get();
    }

    public synchronized void resetRetryLogin() {
        hasRetryLogin.set(false);
    }

    public synchronized void setHasRetryLogin() {
        hasRetryLogin.set(true);
    }
}
