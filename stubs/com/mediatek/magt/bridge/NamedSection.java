// Stands in for the trace section bridge of MediaTek's native MAGT library (not available): a named
// section or counter goes to the system trace (android.os.Trace) while tracing is enabled.
package com.mediatek.magt.bridge;

import android.os.Trace;

public final class NamedSection {
    public static boolean enabled;

    private final String name;
    private boolean open;

    public NamedSection(String name) {
        this.name = name;
    }

    public void start() {
        if (enabled && !open) {
            Trace.beginSection(name);
            open = true;
        }
    }

    public void end() {
        if (open) {
            Trace.endSection();
            open = false;
        }
    }

    public void setValue(long value) {
        if (enabled) {
            Trace.setCounter(name, value);
        }
    }
}
