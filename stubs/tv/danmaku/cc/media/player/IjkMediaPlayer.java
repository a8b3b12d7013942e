package tv.danmaku.cc.media.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Stands in for the CC live/VOD player (a native renderer): a plain stand-in with no decoder. Each
 * call is logged under the tag "IjkMediaPlayer". A started play reports prepared and then one
 * empty frame (0x0, raw or as a texture update, as set by setDecodeRawData) on the main thread;
 * pause, start, stop and seek change its state, and seeks complete at once.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final String TAG = "IjkMediaPlayer";

    private final Handler m_main = new Handler(Looper.getMainLooper());
    private OnPreparedListener m_prepared;
    private OnRequestUpdateTexture m_texture;
    private OnRawDecodeListener m_raw;
    private OnSeekCompleteListener m_seek;
    private boolean m_playing = false;
    private int m_decodeRaw = 0;
    private long m_position = 0;
    private String m_vbr = "";

    public void setDevMode(boolean dev) {
    }

    public void setMediaCodecEnabled(boolean enabled) {
        Log.i(TAG, "setMediaCodecEnabled " + enabled);
    }

    public void setRenderSurfaceEnabled(boolean enabled) {
    }

    public void enableStartLiveOnGameWorkThread(boolean enabled) {
    }

    public void setOnGetVbrListListener(onGetVbrListListener l) {
    }

    /**
     * The error listener is dropped here, as are the completion, info, VBR-list, free-stream,
     * statistics and file-save listeners, so this stub never calls any of them, unlike a real
     * player, which reports errors and the end of playback through such listeners.
     */
    public void setOnErrorListener(OnErrorListener l) {
    }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) {
        m_texture = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
    }

    public void setOnReportStatics(Context context, onReportStatics l) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        m_seek = l;
    }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) {
    }

    public void setRawDecoderListener(OnRawDecodeListener l) {
        m_raw = l;
    }

    public void setOnFileSaveListener(OnFileSaveListener l) {
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        m_prepared = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
    }

    public void setLoopLocalFileNumber(int count) {
        Log.i(TAG, "setLoopLocalFileNumber " + count);
    }

    public void setDecodeRawData(int decodeRaw) {
        m_decodeRaw = decodeRaw;
        Log.i(TAG, "setDecodeRawData " + decodeRaw);
    }

    public void setAvFormatOption(String key, String value) {
        Log.i(TAG, "setAvFormatOption " + key + "=" + value);
    }

    public void configPlayerSetting(String json) {
        Log.i(TAG, "configPlayerSetting " + json);
    }

    public int StartPlay(String url, String src, String urs, int gameUid, String deviceId, String vbr,
                         String extraInfo, boolean isFreeFlow) {
        Log.i(TAG, "StartPlay " + url + "," + src + "," + urs + "," + gameUid + "," + deviceId + ","
                + vbr + "," + extraInfo + "," + isFreeFlow);
        m_vbr = vbr;
        return play(url);
    }

    public int StartPlay(String url) {
        Log.i(TAG, "StartPlay " + url);
        return play(url);
    }

    public int StartPlayWithCache(String url, String src, String urs, int gameUid, String deviceId, boolean isFreeFlow) {
        Log.i(TAG, "StartPlayWithCache " + url + "," + src + "," + urs + "," + gameUid + "," + deviceId + "," + isFreeFlow);
        return play(url);
    }

    private int play(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        m_playing = true;
        m_main.post(new Runnable() {
            @Override
            public void run() {
                if (!m_playing) {
                    return;
                }
                if (m_prepared != null) {
                    m_prepared.onPrepared(IjkMediaPlayer.this);
                }
                if (m_decodeRaw == 1 && m_raw != null) {
                    ByteBuffer empty = ByteBuffer.allocateDirect(0);
                    m_raw.onRawImageAvailable(empty, 0, empty, 0, empty, 0, 0, 0, 0, 0);
                } else if (m_decodeRaw != 1 && m_texture != null) {
                    m_texture.onRequestUpdateTexture();
                }
            }
        });
        return 0;
    }

    public void onGetLiveUrl(int state) {
        Log.i(TAG, "onGetLiveUrl " + state);
    }

    public boolean isPlaying() {
        return m_playing;
    }

    public void start() {
        m_playing = true;
        Log.i(TAG, "start");
    }

    public void pause() {
        m_playing = false;
        Log.i(TAG, "pause");
    }

    public void stop() {
        m_playing = false;
        Log.i(TAG, "stop");
    }

    public void release() {
        m_playing = false;
        m_prepared = null;
        m_texture = null;
        m_raw = null;
        m_seek = null;
    }

    public void seekTo(long ms) {
        m_position = ms;
        Log.i(TAG, "seekTo " + ms);
        m_main.post(new Runnable() {
            @Override
            public void run() {
                if (m_seek != null) {
                    m_seek.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        return m_position;
    }

    /**
     * Duration, video width and video height are fixed zeros in this stub, while a real player
     * reports the stream's length and the decoded picture size once it is prepared.
     */
    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public String getCurrentPlayVbr() {
        return m_vbr;
    }

    public int getTextureName() {
        return 0;
    }

    /**
     * Texture coordinates flipped vertically: t' = 1 - t.
     */
    public float[] getTransformMatrixFlipV() {
        return new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};
    }

    public void updateTextureContent() {
    }

    /**
     * Volume, mute and speed are only logged in this stub, while a real player changes its sound
     * output and playback rate.
     */
    public void setVolume(float left, float right) {
        Log.i(TAG, "setVolume " + left + "," + right);
    }

    public void setMuted(int muted) {
        Log.i(TAG, "setMuted " + muted);
    }

    public void setSpeed(float speed) {
        Log.i(TAG, "setSpeed " + speed);
    }

    public void pauseVideoDisplay() {
    }

    public void resumeVideoDisplay() {
    }

    /**
     * Opens the CC app at the room when one is installed to view it: 0, else -1.
     */
    public int OpenCCAppWithRoomId(Context context, int sid, int ssid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cc://join-room/" + sid + "/" + ssid));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return -1;
        }
        context.startActivity(intent);
        return 0;
    }
}
