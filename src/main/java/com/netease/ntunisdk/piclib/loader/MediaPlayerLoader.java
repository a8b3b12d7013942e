/*
 * Plays one video at a time into a SurfaceView through a single MediaPlayer.
 * setDataSourceAndSurfaceView resets the player, sets the source and registers a surface callback.
 * Playback then starts in two steps: prepareAsync when the surface is created, and start once
 * preparation ends. Completion and surface loss are reported to OnMediaStateChangedListener, and a
 * destroyed surface stops and resets the player so a later source can be set. adjustWh resizes the
 * view to the stored entity's fitted size.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;

import java.io.IOException;

public class MediaPlayerLoader {

    private static final String TAG = "MediaPlayerLoader";

    private SurfaceHolder.Callback shCallback;

    /**
     * Created once in the constructor and reused; destroy releases it and sets it to null, while
     * isPlaying and isCurrentMedia dereference it without a check, so they need it still set.
     */
    private MediaPlayer mediaPlayer;

    private Context context;

    /**
     * 当前正在播放的视频
     */
    private Uri mediaUri;

    private OnMediaStateChangedListener listener;

    private SurfaceView surfaceView;

    private MediaInfoEntity entity;

    public MediaPlayerLoader(Context context) {
        mediaPlayer = new MediaPlayer();
        this.context = context;
        init();
    }

    public interface OnMediaStateChangedListener {

        /**
         * 视频播放完毕
         */
        void onMediaStop();

        /**
         * SurfaceView消失
         */
        void onSurfaceDestroyed();

    }

    public void adjustWh() {

        // 只有调用setDataSourceAndSurfaceView方法时，SurfaceView才有值。
        if (surfaceView != null) {

            // Fits the video inside the screen metrics using the stored entity's width, height and
            // orientation; entity is assigned earlier in the same method that sets surfaceView, so
            // it is non-null here.
            int[] showSize = ScreenAdaptation.getDisplayMetrics(context.getResources());

            UniSdkUtils.d(TAG, "adjustWh -> showSize: " + showSize[0] + " ; " + showSize[1]);

            int[] realShowWh = OtherUtils.getRealShowWH(showSize[0], showSize[1], entity.width, entity.height, entity.orientation);

            int videoShowWidth = realShowWh[0];
            int videoShowHeight = realShowWh[1];

            UniSdkUtils.d(TAG, "adjustWh -> videoShowWidth: " + videoShowWidth + " ; videoShowHeight: " + videoShowHeight);

            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(videoShowWidth, videoShowHeight);

            surfaceView.setLayoutParams(params);

        }

    }

    public void setDataSourceAndSurfaceView(MediaInfoEntity entity, SurfaceView surfaceView, OnMediaStateChangedListener listener) {
        this.entity = entity;
        this.mediaUri = entity.uri;
        this.listener = listener;
        try {
            // Stops any playback and returns the player to its idle state, which setDataSource
            // requires.
            reset();
            mediaPlayer.setDataSource(context, this.mediaUri);
        } catch (IOException e) {
            e.printStackTrace();
            UniSdkUtils.e(TAG, "设置视频资源失败！");
            // On failure the surface callback is not attached, so nothing plays and surfaceView
            // keeps its earlier value.
            return;
        }
        this.surfaceView = surfaceView;
        // Playback begins only through this callback's surfaceCreated.
        this.surfaceView.getHolder().addCallback(shCallback);
        this.surfaceView.setVisibility(View.VISIBLE);
    }

    public void reset() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void stop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    public void destroy() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        context = null;
        surfaceView = null;
    }

    public boolean isCurrentMedia(Uri mediaUri) {
        // A media only counts as current when the player is actually running and the URIs are
        // equal; a paused or merely prepared player returns false.
        return this.mediaPlayer.isPlaying() && this.mediaUri.equals(mediaUri);
    }

    private void init() {

        // start runs as soon as async preparation finishes, so preparing also starts playback.
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);

        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) {
                listener.onMediaStop();
            }
        });

        shCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
                // setDisplay comes before prepareAsync so the video has its output surface when
                // playback starts.
                mediaPlayer.prepareAsync();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (listener != null) {
                    listener.onSurfaceDestroyed();
                }
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    // The listener is notified first; reset then returns the player to idle so it
                    // can accept a new data source next time.
                    mediaPlayer.reset();
                }
            }
        };

    }

}
