/* Stand-in for the UniSDK framework (not available here): what the game shares, and through which share channel. */
package com.netease.ntunisdk.base;

public class ShareInfo {
    private int shareChannel;

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }
}
