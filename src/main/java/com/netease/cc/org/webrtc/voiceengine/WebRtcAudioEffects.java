/*
 * Wraps the platform echo canceler, gain control and noise suppressor. create returns nothing when
 * the device has none of them. The three setters only record a wish, masked by device support.
 * enable then creates every supported effect on the given audio session and turns each on or off
 * by its wish. release frees whatever enable created. Between setters and enable, the stored
 * wishes are the only state, so setters must run before enable to affect a session.
 */
package com.netease.cc.org.webrtc.voiceengine;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.netease.cc.org.webrtc.Logging;

/**
 * The platform's echo canceler, gain control and noise suppressor for one recording session. Each is wanted or
 * not through setAEC/setAGC/setNS, and enable() attaches the wanted ones to the session.
 */
public class WebRtcAudioEffects {
    private static final String TAG = "WebRtcAudioEffects";

    private AudioEffect aec = null;
    private AudioEffect agc = null;
    private AudioEffect ns = null;

    /**
     * These flags hold the wish already masked by support, so they are never true for an effect
     * the device lacks.
     */
    private boolean shouldEnableAec = false;
    private boolean shouldEnableAgc = false;
    private boolean shouldEnableNs = false;

    public static boolean isAcousticEchoCancelerSupported() {
        return AcousticEchoCanceler.isAvailable();
    }

    public static boolean isAutomaticGainControlSupported() {
        return AutomaticGainControl.isAvailable();
    }

    public static boolean isNoiseSuppressorSupported() {
        return NoiseSuppressor.isAvailable();
    }

    /**
     * Returns null when the platform has none of the three effects.
     */
    public static WebRtcAudioEffects create() {
        if (!isAcousticEchoCancelerSupported() && !isAutomaticGainControlSupported()
                && !isNoiseSuppressorSupported()) {
            return null;
        }
        return new WebRtcAudioEffects();
    }

    /**
     * Returns false, and leaves the effect off, when it is wanted but not supported.
     */
    public boolean setAEC(boolean enable) {
        shouldEnableAec = enable && isAcousticEchoCancelerSupported();
        // Reports whether the wish could be met: setAEC(false) always returns true, while
        // setAEC(true) on a device without an echo canceler stores false and returns false.
        return shouldEnableAec == enable;
    }

    public boolean setAGC(boolean enable) {
        shouldEnableAgc = enable && isAutomaticGainControlSupported();
        return shouldEnableAgc == enable;
    }

    public boolean setNS(boolean enable) {
        shouldEnableNs = enable && isNoiseSuppressorSupported();
        return shouldEnableNs == enable;
    }

    public void enable(int audioSession) {
        Logging.d(TAG, "enable(audioSession=" + audioSession + ")");
        // Effects from an earlier enable are freed first, so moving to a new session does not
        // leave the old ones attached.
        release();
        if (isAcousticEchoCancelerSupported()) {
            // Every supported effect is created even when unwanted, and it is then explicitly
            // disabled; a null from create passes through attach unchanged.
            aec = attach(AcousticEchoCanceler.create(audioSession), shouldEnableAec);
        }
        if (isAutomaticGainControlSupported()) {
            agc = attach(AutomaticGainControl.create(audioSession), shouldEnableAgc);
        }
        if (isNoiseSuppressorSupported()) {
            ns = attach(NoiseSuppressor.create(audioSession), shouldEnableNs);
        }
    }

    public void release() {
        if (aec != null) {
            aec.release();
            aec = null;
        }
        if (agc != null) {
            agc.release();
            agc = null;
        }
        if (ns != null) {
            ns.release();
            ns = null;
        }
    }

    private static AudioEffect attach(AudioEffect effect, boolean enabled) {
        if (effect != null) {
            // The setEnabled result is only logged; a failure still keeps the effect so that
            // release frees it.
            int ret = effect.setEnabled(enabled);
            Logging.d(TAG, effect.getDescriptor().name + " enabled " + enabled + " ret " + ret);
        }
        return effect;
    }
}
