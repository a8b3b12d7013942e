package com.mediatek.magt;

import android.os.IBinder;

/**
 * Drops the extension when its service dies and tells the state tracker.
 */
final class DeathListener implements IBinder.DeathRecipient {
    @Override
    public void binderDied() {
        // Cleared before the tracker is told, so OnDisconnected already sees no extension.
        MAGTExtensionAPI._extension = null;
        if (MAGTExtensionAPI._stateTracker != null) {
            MAGTExtensionAPI._stateTracker.OnDisconnected();
        }
    }
}
