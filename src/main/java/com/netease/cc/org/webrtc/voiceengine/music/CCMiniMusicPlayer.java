package com.netease.cc.org.webrtc.voiceengine.music;

/**
 * Music player of CCMini; phoneStatePermission says whether it may follow the phone's call state.
 */
public class CCMiniMusicPlayer {

    /**
     * Static and writable by anyone; defaults to true.
     */
    public static boolean phoneStatePermission = true;
}
