/*
 * Wraps an IjkMediaPlayer so a native engine can play live streams, on-demand video and cached
 * streams, and receive the player's events. The engine calls the public methods to create the
 * player lazily, start playback and adjust volume, speed, loop count and bitrate. The player calls
 * back into the listener methods here, which forward each event to a native function keyed by
 * m_handle. m_handle, m_player and the texture flag are read and written under synchronized(this).
 * Each forwarding path checks for a nonzero handle, so setHandle(0) silences all native callbacks.
 * login and setUserInfo should run before playLive, which fails at once without a source.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.cc.media.player.IMediaPlayer;
import tv.danmaku.cc.media.player.IjkMediaPlayer;

public class CCPlayer implements IMediaPlayer.onGetVbrListListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnRequestUpdateTexture,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.onReportStatics,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.onNotifyIsFreeStreamListener,
        IMediaPlayer.OnRawDecodeListener,
        IMediaPlayer.OnFileSaveListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnInfoListener {


    /**
     * The native callbacks receive the handle stored by setHandle so the engine can route each
     * event to its own object; every call site checks that the handle is nonzero.
     */
    public static native void nativeOnVideoComplete(long handle);

    public static native void nativeOnReportStat(long handle, String stat);

    public static native void nativeOnSeekComplete(long handle);

    public static native void nativeOnVideoReady(long handle, int width, int height);

    public static native void nativeOnError(long handle);

    public static native void nativeOnGetVbrList(long handle, String cur, String[] vbr);

    public static native void nativeOnFreeFlow(long handle, boolean isFreeFlow);

    public static native void nativeOnInfo(long handle, int extra);

    /**
     * The three planes come with their own line strides, plus the raw type and timestamp, and are
     * passed through unchanged from onRawImageAvailable.
     */
    public static native void nativeOnBufferUpdate(long handle, ByteBuffer YPrt, int YStride,
                                                   ByteBuffer UPrt, int UStride, ByteBuffer VPrt,
                                                   int VStride, int width, int height,
                                                   int videoRawType, int frameTimestamp);

    public static native void nativeOnFileSave(long handle, int status);

    public static native void nativeOnAudioReady(long handle);

    /**
     * initPlayer creates this field and clearPlayer nulls it; while it is null most methods do
     * nothing and callbacks are not forwarded.
     */
    private IjkMediaPlayer m_player = null;
    private String m_src = null;
    /**
     * Set by login; playLive passes a default account instead when it is null or empty.
     */
    private String m_urs = null;
    private int m_game_uid = 0;
    private String m_device_id = null;
    private String m_extra_info = "";
    private int m_width = 0;
    private int m_height = 0;

    /**
     * m_curVbr is the bitrate name given to StartPlay; m_vbrList stays null until the player
     * reports its list through setVbrList.
     */
    private String m_curVbr = "";
    private List<String> m_vbrList = null;

    /**
     * The last URL played, which setVbr reuses to restart playback after a bitrate switch.
     */
    private String m_url = null;

    /**
     * Set by onRequestUpdateTexture and cleared by the texture update methods, always under the
     * object lock.
     */
    private boolean m_update_texture = false;
    /**
     * Zero means no native receiver, and every forwarding path then skips the native call.
     */
    private long m_handle = 0;
    /**
     * Ensures nativeOnVideoReady fires once per player; clearPlayer resets it so the next player
     * reports readiness again.
     */
    private boolean m_is_video_ready = false;
    private boolean m_is_free_flow = false;
    /**
     * Loop count, rate and raw-decode flag are kept here so initPlayer applies them to every new
     * player, not only to the current one.
     */
    private int m_loop_count = 1;
    private float m_play_rate = 1;
    private Activity m_context = null;

    private boolean m_is_decode_raw_data = false;


    void ClearCache(String localPath) {
    }

    public CCPlayer(Activity activity) {
        m_context = activity;
    }

    /**
     * Listeners are detached first so the stopping player no longer reaches this object, and
     * m_player is nulled under the lock before stop and release run on a local copy. Callbacks
     * test m_player inside the same lock, so they see null from then on.
     */
    void clearPlayer() {
        m_is_video_ready = false;
        if (m_player != null) {
            m_player.setOnGetVbrListListener(null);
            m_player.setOnErrorListener(null);
            m_player.setOnReUpdateTextureListener(null);
            m_player.setOnCompletionListener(null);
            m_player.setOnReportStatics(null, null);
            m_player.setOnSeekCompleteListener(null);
            m_player.setNotifyIsFreeStreamListener(null);
            m_player.setRawDecoderListener(null);
            m_player.setOnFileSaveListener(null);
            m_player.setOnPreparedListener(null);

            m_player.setOnInfoListener(null);

            IjkMediaPlayer player = m_player;
            synchronized (this) {
                m_player = null;
            }
            player.stop();
            player.release();
        }
    }

    /**
     * The handle is zeroed before teardown so any callback that arrives while the player stops
     * skips the native call.
     */
    void destroy() {
        setHandle(0);
        clearPlayer();
    }


    /**
     * Returns 0 when no player exists.
     */
    public int getTextureName() {
        int name = 0;
        if (m_player != null)
            name = m_player.getTextureName();
        return name;
    }

    /**
     * Does nothing if a player already exists, so repeated play calls reuse one player and keep
     * its settings. Every listener points at this object.
     */
    private void initPlayer() {
        if (m_player != null)
            return;
        m_player = new IjkMediaPlayer();
        m_player.setDevMode(false);
        m_player.setMediaCodecEnabled(true);
        m_player.setRenderSurfaceEnabled(true);
        m_player.setOnGetVbrListListener(this);
        m_player.setOnErrorListener(this);
        m_player.setOnReUpdateTextureListener(this);
        m_player.setOnCompletionListener(this);
        m_player.setOnReportStatics(m_context, this);
        m_player.setOnSeekCompleteListener(this);
        m_player.setNotifyIsFreeStreamListener(this);
        m_player.setLoopLocalFileNumber(m_loop_count);
        m_player.setSpeed(m_play_rate);
        m_player.setRawDecoderListener(this);
        m_player.setOnFileSaveListener(this);
        m_player.setOnPreparedListener(this);
        int decode_raw = m_is_decode_raw_data ? 1:0;
        m_player.setDecodeRawData(decode_raw);
        m_player.setOnInfoListener(this);
        m_player.enableStartLiveOnGameWorkThread(true);
    }

    /**
     * Returns at once if the player is already playing, so switching URLs needs stop first, as
     * setVbr does with clearPlayer. Without a source from login it reports an error; the player
     * created by initPlayer stays in place.
     */
    public void playLive(String url) {
        m_url = url;
        initPlayer();
        if (m_player.isPlaying())
            return;


        if (m_src == null || m_src.isEmpty()) {
            synchronized (this) {
                if (m_handle != 0)
                    nativeOnError(m_handle);
            }
            return;
        }
        // A default account stands in for an unset one, so StartPlay always receives a non-empty
        // value.
        String urs = m_urs;
        if (urs == null || urs.isEmpty()) {
            urs = "guest@mail.example";
        }

        // An unset device id is read from TelephonyManager below API 23 or when READ_PHONE_STATE
        // is granted. If the read throws or returns null, a fixed string is used instead. When the
        // permission is denied on API 23 or later, the unset value is passed as it is.
        String device_id = m_device_id;
        if (device_id == null || device_id.isEmpty()) {
            if (android.os.Build.VERSION.SDK_INT < 23 ||
                    m_context.checkSelfPermission("android.permission.READ_PHONE_STATE") ==
                            PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
                    device_id = telephonyManager.getDeviceId();
                } catch (Exception ex) {
                    Log.e("NeoXCCPlayer", "getDeviceId failed");
                    device_id = null;
                }
                if (device_id == null) {
                    device_id = "whatever";
                }
            }
        }
        // Any nonzero result from StartPlay is reported to the engine as an error.
        int error = m_player.StartPlay(url, m_src, urs, m_game_uid, device_id,
                m_curVbr, m_extra_info, m_is_free_flow);
        if (error != 0) {
            synchronized (this) {
                if (m_handle != 0)
                    nativeOnError(m_handle);
            }
        }
    }

    public void enableFreeFlow(boolean isEnable) {
        m_is_free_flow = isEnable;
    }

    public boolean isFreeFlowEnabled() {
        return m_is_free_flow;
    }

    /**
     * A non-empty cache path is passed in a JSON setting that saves to that path and turns
     * subtitles off. A JSON failure is only logged, and playback still starts.
     */
    public void playVOD(String url, String cache) {
        m_url = url;
        initPlayer();
        if (m_player.isPlaying())
            return;
        m_player.setAvFormatOption("user-agent", "ccplayersdk");

        if (cache != null && !cache.isEmpty()) {
            JSONObject json = new JSONObject();
            try {

                json.put("saveToLocal", cache);
                json.put("useSubtitle", 0);
                json.put("audioLanguage", "null");
                json.put("subtitleLanguage", "null");

                m_player.configPlayerSetting(json.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NeoXCCPlayer", "playVOD setCachePath failed");
            }
        }

        int error = m_player.StartPlay(url);
        if (error != 0) {
            synchronized (this) {
                if (m_handle != 0)
                    nativeOnError(m_handle);
            }
        }
    }

    /**
     * Uses the identity values given by the caller instead of the stored login fields, and applies
     * no JSON settings.
     */
    void playWithCache(String url, String src, String urs, int game_uid, String deviceId,
                       boolean isFreeFlag) {
        m_url = url;
        initPlayer();
        if (m_player.isPlaying())
            return;
        m_player.setAvFormatOption("user-agent", "ccplayersdk");

        int error = m_player.StartPlayWithCache(url, src, urs, game_uid, deviceId,
                isFreeFlag);
        if (error != 0) {
            synchronized (this) {
                if (m_handle != 0)
                    nativeOnError(m_handle);
            }
        }
    }

    /**
     * The state is ignored when no player exists.
     */
    public void OnGetLiveUrl(int state) {
        if (m_player == null)
            return;
        m_player.onGetLiveUrl(state);
    }

    /**
     * Only info type 3000 is forwarded, carrying its extra value. Every type returns true.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int type, int extra) {
        switch (type) {
            case 3000:
                if (m_player != null) {
                    synchronized (this) {
                        if (m_handle != 0) {
                            nativeOnInfo(m_handle, extra);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
    /**
     * Stores the source and account that playLive requires; call it before playLive.
     */
    public void login(final String src, final String urs, String domain) {
        m_src = src;
        m_urs = urs;
    }

    public void setUserInfo(final int gameUid, final String deviceId) {
        m_game_uid = gameUid;
        m_device_id = deviceId;
    }

    /**
     * Null becomes an empty string, so StartPlay never receives null extra info.
     */
    public void setExtraInfo(final String extraInfo) {
        if (extraInfo == null) {
            m_extra_info = "";
        } else {
            m_extra_info = extraInfo;
        }
    }

    /**
     * Releases the player entirely; the next play call builds a new one and applies the stored
     * settings again.
     */
    public void stop() {
        clearPlayer();
    }

    public void setVolume(float volume) {
        if (m_player != null)
            m_player.setVolume(volume, volume);
    }

    /**
     * Before any list is known, any non-empty name is accepted. After that, a name is accepted
     * only if it differs from the current one and is in the list. With current "high" and list
     * [high, low], "low" clears the player and restarts it, while "ultra" and "high" are ignored.
     * A restart happens only if a player existed and a URL is stored, and it always goes through
     * playLive.
     */
    public void setVbr(String vbr) {
        if (vbr == null || vbr.isEmpty())
            return;
        boolean needReset = false;
        boolean needOpenUrl = false;
        if (m_vbrList == null) {
            m_curVbr = vbr;
            needReset = true;
            if (m_player != null)
                needOpenUrl = true;
        } else if (!m_curVbr.equals(vbr) && m_vbrList.contains(vbr)) {
            m_curVbr = vbr;
            needReset = true;
            if (m_player != null)
                needOpenUrl = true;
        }
        if (needReset)
            clearPlayer();
        if (needOpenUrl && m_url != null && !m_url.isEmpty()) {
            playLive(m_url);
        }
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    /**
     * Returns the vertically flipped transform matrix straight from the player, so it needs a live
     * player.
     */
    public float[] getTransformMatrix() {
        return m_player.getTransformMatrixFlipV();
    }


    /**
     * Checks the flag, clears it and updates the texture in one locked step.
     */
    public void updateExternal() {
        synchronized (this) {
            if (m_update_texture && m_player != null) {
                m_update_texture = false;
                m_player.updateTextureContent();
            }
        }
    }

    /**
     * Clears the flag while testing it, so each texture request gives true only once; the caller
     * then uses doUpdateExternal.
     */
    public boolean needUpdateExternal() {
        synchronized (this) {
            if (m_update_texture && m_player != null) {
                m_update_texture = false;
                return true;
            }
            return false;
        }
    }

    /**
     * Updates the texture whenever a player exists, whether or not an update was requested.
     */
    public void doUpdateExternal() {
        synchronized (this) {
            if (m_player != null) {
                m_player.updateTextureContent();
                m_update_texture = false;
            }
        }
    }

    /**
     * Written under the lock so callbacks, which read the handle under the same lock, never act on
     * a handle that has just been cleared.
     */
    public void setHandle(long handle) {
        synchronized (this) {
            m_handle = handle;
        }
    }

    /**
     * Returns 0 when no player exists; getCurrentPosition works the same way.
     */
    public long getDuration() {
        long duration = 0;
        if (m_player != null) {
            duration = m_player.getDuration();
        }
        return duration;
    }

    public long getCurrentPosition() {
        long pos = 0;
        if (m_player != null) {
            pos = m_player.getCurrentPosition();
        }
        return pos;
    }

    /**
     * An IllegalStateException from the player is reported to the engine as an error and not
     * rethrown; resume and seekTo do the same.
     */
    public void pause() {
        if (m_player != null) {
            try {
                m_player.pause();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0)
                        nativeOnError(m_handle);
                }
            }
        }
    }

    public void resume() {
        if (m_player != null) {
            try {
                m_player.start();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0)
                        nativeOnError(m_handle);
                }
            }
        }
    }

    public void seekTo(long ms) {
        if (m_player != null) {
            try {
                m_player.seekTo(ms);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0)
                        nativeOnError(m_handle);
                }
            }
        }
    }

    /**
     * Returns -1 when there is no player or the call throws IllegalStateException.
     */
    public int openCCLiveApp(int sid, int ssid) {
        if (m_player != null) {
            try {
                return m_player.OpenCCAppWithRoomId(m_context, sid, ssid);
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
                synchronized (this) {
                    if (m_handle != 0)
                        nativeOnError(m_handle);
                }
            }
        }
        return -1;
    }

    /**
     * Stored as well as applied, so a player created later loops the same number of times;
     * setDecodeRawData and setPlayRate follow the same pattern.
     */
    public void setLoopCount(int count) {
        m_loop_count = count;

        if (m_player != null) {
            m_player.setLoopLocalFileNumber(count);
        }
    }

    public void setDecodeRawData(boolean decodeRaw) {
        m_is_decode_raw_data = decodeRaw;

        if (m_player != null) {
            int decode_raw = m_is_decode_raw_data? 1:0;
            m_player.setDecodeRawData(decode_raw);
        }
    }

    public int getLoopCount() {
        return m_loop_count;
    }

    public void setPlayRate(float rate) {
        m_play_rate = rate;

        if (m_player != null) {
            m_player.setSpeed(rate);
        }
    }

    public float getPlayRate() {
        return m_play_rate;
    }


    /**
     * Resumes the display and unmutes with 0; onPause pauses the display and mutes with 1.
     */
    public void onResume() {
        if (m_player != null) {
            m_player.resumeVideoDisplay();
            m_player.setMuted(0);
        }
    }

    public void onPause() {
        if (m_player != null) {
            m_player.pauseVideoDisplay();
            m_player.setMuted(1);
        }
    }

    public void onDestroy() {
        destroy();
    }


    /**
     * Stores the list, reads the bitrate the player is actually using, and passes both to the
     * engine. The array is sized to the list so toArray fills it.
     */
    @Override
    public void setVbrList(List<String> list, String s) {
        m_vbrList = list;
        if (m_player != null) {
            m_curVbr = m_player.getCurrentPlayVbr();
            synchronized (this) {
                if (m_handle != 0) {
                    String[] vbr = new String[list.size()];
                    nativeOnGetVbrList(m_handle, m_curVbr, list.toArray(vbr));
                }
            }
        }
    }


    /**
     * Logs both codes; the engine receives only the error signal, without the codes.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        Log.e("NeoXCCPlayer", "Error: " + what + "," + extra);
        synchronized (this) {
            if (m_handle != 0)
                nativeOnError(m_handle);
        }
        return true;
    }


    /**
     * Refreshes the video size and sets the texture flag. The first call that has a handle also
     * sends nativeOnVideoReady. If the handle is still zero at that frame, the ready flag stays
     * false, so a later frame sends it.
     */
    @Override
    public void onRequestUpdateTexture() {
        synchronized (this) {
            if (m_player != null) {
                m_width = m_player.getVideoWidth();
                m_height = m_player.getVideoHeight();
            }
            m_update_texture = true;
            if (!m_is_video_ready && m_player != null) {
                if (m_handle != 0) {
                    m_is_video_ready = true;
                    nativeOnVideoReady(m_handle, m_width, m_height);
                }
            }
        }
    }


    /**
     * The old ready value is captured before the flag is set, so the first frame sends its buffer
     * before nativeOnVideoReady, and later frames send only buffers.
     */
    @Override
    public void onRawImageAvailable(ByteBuffer data_y, int linesize_y, ByteBuffer data_u, int linesize_u,
                                    ByteBuffer data_v, int linesize_v, int width, int height, int type, int frameTimestamp) {
        synchronized (this) {
            if (m_player != null) {
                m_width = m_player.getVideoWidth();
                m_height = m_player.getVideoHeight();
            }

            boolean ready = m_is_video_ready;

            if (!m_is_video_ready && m_player != null && m_handle != 0) {
                m_is_video_ready = true;
            }

            if (m_player != null && m_handle != 0) {
                nativeOnBufferUpdate(m_handle, data_y, linesize_y, data_u, linesize_u,
                        data_v, linesize_v, width, height, type, frameTimestamp);
            }

            if (!ready && (m_player != null) && m_handle != 0) {
                nativeOnVideoReady(m_handle, m_width, m_height);
            }
        }
    }

    /**
     * A ready flag with a zero width or height still counts as not ready.
     */
    public boolean isVideoReady() {
        return m_is_video_ready && m_width > 0 && m_height > 0;
    }


    /**
     * Completion also marks the video as ready, so no ready event is sent after playback ends.
     */
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    m_is_video_ready = true;
                    nativeOnVideoComplete(m_handle);
                }
            }
        }
    }


    @Override
    public void reportHttpStatics(String reportInfo) {
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnReportStat(m_handle, reportInfo);
            }
        }
    }


    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    nativeOnSeekComplete(m_handle);
                }
            }
        }
    }


    /**
     * A nonzero value means free flow. The new value replaces the one set by enableFreeFlow, so a
     * later playLive passes it to StartPlay.
     */
    @Override
    public void notifyIsFreeStream(int i) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    // The update is forwarded only when free flow changes.
                    boolean oldFreeFlow = m_is_free_flow;
                    m_is_free_flow = i != 0;
                    if (oldFreeFlow != m_is_free_flow) {
                        nativeOnFreeFlow(m_handle, m_is_free_flow);
                    }
                }

            }
        }
    }

    /**
     * The save status is passed unchanged while a player and a handle exist.
     */
    @Override
    public void onFileSave(int status) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    nativeOnFileSave(m_handle, status);
                }
            }
        }

    }

    /**
     * Preparation is reported to the engine as audio ready.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        synchronized (this) {
            if (m_player != null) {
                if (m_handle != 0) {
                    nativeOnAudioReady(m_handle);
                }
            }
        }
    }



}
