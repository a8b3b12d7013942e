/*
 * Static audio helpers: a thread label for logs, and a check whether this process, by its own pid
 * and uid, holds a given permission.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class WebRtcAudioUtils {

    /**
     * Names the calling thread for the logs, e.g. "@[name=main, id=1]".
     */
    public static String getThreadInfo() {
        Thread thread = Thread.currentThread();
        return "@[name=" + thread.getName() + ", id=" + thread.getId() + "]";
    }

    public static boolean hasPermission(Context context, String permission) {
        // Checks the running process itself rather than a calling process.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
