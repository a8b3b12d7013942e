// Stands in for libtrident_java (not to be had): the native methods of TridentNative, which keep in
// TridentHost.calls the lifecycle calls relayed to the runtime and the plugins registered.
package com.linecorp.trident.android;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TridentNative.class)
public class ShadowTridentNative {
    @Implementation
    protected static void nativeOnActivityResult(int requestCode, int resultCode, Intent data) {
        TridentHost.calls.add("onActivityResult " + requestCode + " " + resultCode);
    }

    @Implementation
    protected static void nativeOnActivityPaused() {
        TridentHost.calls.add("onActivityPaused");
    }

    @Implementation
    protected static void nativeOnActivityResume() {
        TridentHost.calls.add("onActivityResume");
    }

    @Implementation
    protected static void nativeRegisterPlugin(String pluginName) {
        TridentHost.calls.add("registerPlugin " + pluginName);
    }
}
