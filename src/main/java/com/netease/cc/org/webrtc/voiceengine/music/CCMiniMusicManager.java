/*
 * Lazily created, process-wide single instance that fixes the music format at 44100 Hz stereo with
 * volume 1.0. It also keeps a set of MusicDataHandler listeners, which code here only adds to and
 * removes from.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide holder of the music played into CCMini: its format and volume, and the handlers that take its
 * decoded PCM.
 */
public class CCMiniMusicManager {

    public interface MusicDataHandler {
        void onMusicStart(int sampleRate, int channels);

        void onMusicData(byte[] decodeData, int bufferSize);

        void onVolumeChange(float volume);
    }

    private static CCMiniMusicManager _instance;

    /**
     * A copy-on-write set: registering the same handler twice keeps it once, and iteration never
     * throws on a concurrent add or remove.
     */
    private final CopyOnWriteArraySet<MusicDataHandler> handlers = new CopyOnWriteArraySet<>();
    private final float musicVolume = 1.0f;
    private final int sampleRate = 44100;
    private final int channels = 2;

    /**
     * The context argument is not used; the first call creates the instance under the class lock.
     */
    public static synchronized CCMiniMusicManager getMusicManager(Context context) {
        if (_instance == null) {
            _instance = new CCMiniMusicManager();
        }
        return _instance;
    }

    private CCMiniMusicManager() {
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void registerMusicDataHandler(MusicDataHandler handler) {
        handlers.add(handler);
    }

    public void unregisterMusicDataHandler(MusicDataHandler handler) {
        handlers.remove(handler);
    }
}
