package com.netease.cc.org.webrtc.voiceengine;

/**
 * Playback side of the voice engine; the routing tells it when a phone call is going on.
 */
public class WebRtcAudioTrack {

    /**
     * Volatile so a value set on one thread is seen by the others.
     */
    private static volatile boolean isInCall = false;

    public static void setPhoneState(boolean isInCall) {
        WebRtcAudioTrack.isInCall = isInCall;
    }
}
