/* Stand-in for NEglCore, the CC record engine's native EGL core (not available here): it would make an EGL context
 * sharing the given one (by native handle), with a window surface on the encoder's input surface. This one only keeps
 * the thread it is current on; no GL drawing reaches the surface. */
package com.netease.cc.neglcore;

import android.view.Surface;

public class NEglCore {
    private boolean released = false;
    private Thread currentThread = null;

    public NEglCore(Surface surface, long sharedContext, int flags) {
    }

    public void makeCurrent() {
        if (released) {
            throw new IllegalStateException("released");
        }
        currentThread = Thread.currentThread();
    }

    public void setPresentationTime(long nsecs) {
    }

    /** False when released or not current on this thread. */
    public boolean swapBuffers() {
        return !released && currentThread == Thread.currentThread();
    }

    public void release() {
        released = true;
        currentThread = null;
    }
}
