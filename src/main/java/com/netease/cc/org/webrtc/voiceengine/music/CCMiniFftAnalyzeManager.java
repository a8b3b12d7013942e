/*
 * Keeps one process-wide listener for FFT data: setFftAnalyzeCallback stores it, and onFftData
 * passes each int array it receives straight to that listener.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public class CCMiniFftAnalyzeManager {

    public interface FftDataCallback {
        void onGetData(int[] data);
    }

    public native long getNativeFftCallback(int id);

    private FftDataCallback _cb;
    private static CCMiniFftAnalyzeManager _instance = new CCMiniFftAnalyzeManager();
    public static CCMiniFftAnalyzeManager getInstance() {
        return _instance;
    }
    private CCMiniFftAnalyzeManager() {};
    public void setFftAnalyzeCallback(FftDataCallback cb) {
        _cb = cb;
    }

    /**
     * Data that arrives before a callback is set, or after it is cleared with null, is dropped.
     */
    public void onFftData(int[]data) {
        if (_cb != null) {
            _cb.onGetData(data);
        }
    }
}
