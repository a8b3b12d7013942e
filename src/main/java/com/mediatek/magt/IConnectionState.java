/*
 * Callbacks MAGTExtensionAPI fires on extension connect and on release.
 */
package com.mediatek.magt;

public interface IConnectionState {
    void OnConnected();

    void OnDisconnected();
}
