/*
 * Plays the inherited media player's video into a TextureView hosted in its own dialog window, and
 * positions, sizes, rotates and scales that view over the activity. The constructor builds the
 * dialog and view on the UI thread. The view's SurfaceTextureListener then gives a Surface to
 * m_player, and onPrepared applies the scale mode and shows the dialog. updateScaleMode recomputes
 * the view's layout from the video size, the window rectangle, the rotation and m_scale_mode;
 * window moves, rotation, video size changes and configuration changes all trigger it. Touches on
 * the dialog are forwarded to native code as inside or outside events, and immersive system UI
 * flags are reapplied three seconds after each visibility change.
 */
package com.netease.neox.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.netease.neox.NeoXClient;

public class VideoPlayerWindowed extends VideoPlayerMP implements View.OnTouchListener, TextureView.SurfaceTextureListener
{
    /**
     * setScaleMode accepts only values 0 to 3; SM_EXACT_FIT has no case of its own in
     * updateScaleMode and is handled by the default branch.
     */
    public static final int SM_NO_SCALE = 0;    /**< 无缩放，使用视频分辨率尺寸 */
    public static final int SM_SHOW_ALL = 1;    /**< 等比缩放，按短边全屏 */
    public static final int SM_EXACT_FIT = 2;   /**< 按窗口尺寸缩放，不等比 */
    public static final int SM_NO_BORDER = 3;   /**< 等比缩放，按长边全屏 */

    /**
     * Both callbacks receive m_handle and are called only from onTouch, while holding the lock on
     * this and only when m_handle is nonzero.
     */
    public static native void nativeOnTouchInside(long handle);
    public static native void nativeOnTouchOutside(long handle);

    /**
     * Both fields are created in a runnable posted by the constructor and set back to null by
     * destroy and reset, so every user checks for null instead of assuming they exist.
     */
    private Dialog m_dialog = null;
    private TextureView m_view = null;
    /**
     * Kept across calls and reapplied in onPrepared, once the video dimensions are known.
     */
    private int m_scale_mode = SM_SHOW_ALL;

    public VideoPlayerWindowed(Activity context)
    {
        super(context);

        // Inside the anonymous Runnable, this refers to the Runnable, so the player is captured
        // here to register it as touch and surface listener.
        final VideoPlayerWindowed Self = this;
        // destroy undoes this registration; reset does not.
        if (m_context instanceof NeoXClient)
        {
            ((NeoXClient) m_context).addVideoPlayer(this);
        }

        // Window and view objects are built on the UI thread, which happens after the constructor
        // has returned, so m_dialog and m_view can still be null right after construction.
        m_context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is not cancelable, so the back key and outside touches cannot dismiss
                // it; only destroy and reset dismiss it.
                m_dialog = new Dialog(m_context, android.R.style.Theme);
                m_dialog.setCancelable(false);
                m_dialog.setCanceledOnTouchOutside(false);
                m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                m_view = new TextureView(m_context);
                m_dialog.setContentView(m_view);

                // The listener is set on the decor view so onTouch also receives the
                // ACTION_OUTSIDE events enabled by FLAG_WATCH_OUTSIDE_TOUCH below.
                m_dialog.getWindow().getDecorView().setOnTouchListener(Self);

                // The window starts full screen with gravity START|TOP, so later wl.x and wl.y are
                // offsets from the top-left corner. FLAG_NOT_TOUCH_MODAL lets touches outside the
                // window reach the windows behind it, and a dimAmount of 0 keeps FLAG_DIM_BEHIND
                // from darkening anything.
                WindowManager.LayoutParams wl = m_dialog.getWindow().getAttributes();
                wl.x = 0;
                wl.y = 0;
                wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                wl.alpha = 1.0f;
                wl.dimAmount = 0.0f;
                wl.gravity = Gravity.START | Gravity.TOP;
                wl.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                wl.verticalMargin = 0.0f;
                wl.horizontalMargin = 0.0f;
                m_dialog.getWindow().setAttributes(wl);

                // API 19 adds the immersive and hide-navigation flags; older versions fall back to
                // low-profile bars.
                if (Build.VERSION.SDK_INT >= 19)
                {
                    m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                }
                else
                {
                    m_view.setSystemUiVisibility(OTHER_UI_OPTION);
                }
                // Each time the system bars change visibility, the hiding flags are reapplied
                // after AUTO_HIDE_DELAY_MILLIS.
                m_view.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        delayedHide(AUTO_HIDE_DELAY_MILLIS);
                    }
                });

                m_view.setSurfaceTextureListener(Self);
            }
        });
    }

    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

    /**
     * Created lazily on the first delayedHide call, which comes from the visibility listener on
     * the UI thread, so the Handler is bound to that thread's Looper.
     */
    private Handler m_hideHandler = null;
    private Runnable m_hideRunnable = null;

    @SuppressLint("InlinedApi")
    private static final int KITKAT_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
    @SuppressLint("InlinedApi")
    private static final int OTHER_UI_OPTION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                               View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;

    /**
     * Removing any pending callback before posting restarts the timer, so a burst of visibility
     * changes gives a single re-hide 3000 ms after the last one.
     */
    private void delayedHide(int delayMillis)
    {
        if (m_hideHandler == null)
        {
            m_hideHandler = new Handler();
        }
        if (m_hideRunnable == null)
        {
            m_hideRunnable = new Runnable() {
                @Override
                @SuppressLint("NewApi")
                public void run() {
                    // destroy or reset may have cleared m_view before the delay ran out.
                    if (m_view != null)
                    {
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            m_view.setSystemUiVisibility(KITKAT_UI_OPTION);
                        }
                        else
                        {
                            m_view.setSystemUiVisibility(OTHER_UI_OPTION);
                        }
                    }
                }
            };
        }
        m_hideHandler.removeCallbacks(m_hideRunnable);
        m_hideHandler.postDelayed(m_hideRunnable, delayMillis);
    }

    /**
     * The values are written straight into the window parameters, so passing MATCH_PARENT (-1) for
     * width and height gives full screen again. The change is applied asynchronously on the UI
     * thread.
     */
    public void setVideoPlayerSize(final int x, final int y, final int width, final int height)
    {
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_dialog != null)
                    {
                        WindowManager.LayoutParams wl = m_dialog.getWindow().getAttributes();
                        wl.x = x;
                        wl.y = y;
                        wl.width = width;
                        wl.height = height;
                        m_dialog.getWindow().setAttributes(wl);
					    // updateScaleMode posts its own runnable, so it runs after these
					    // attributes are set.
					    updateScaleMode();
                    }
                }
            });
        }
    }

    /**
     * Reads the dialog's window parameters on the calling thread. It returns null if the dialog or
     * the activity decor view does not exist yet, or if the resulting size is not positive. A
     * non-positive width or height (MATCH_PARENT or WRAP_CONTENT) is replaced by the decor size,
     * with the offset reset to 0. For example, x=10, y=20, width=-1, height=300 with a 1920x1080
     * decor gives Rect(0, 20, 1920, 320).
     */
    public Rect getVideoPlayerSize()
    {
        Rect rect = null;
        if (m_context != null && m_dialog != null)
        {
            WindowManager.LayoutParams wl = m_dialog.getWindow().getAttributes();

            int x = wl.x;
            int y = wl.y;
            int width = wl.width;
            int height = wl.height;

            View view = m_context.getWindow().peekDecorView();
            if (view != null)
            {
                if (width <= 0)
                {
                    x = 0;
                    width = view.getWidth();
                }
                if (height <= 0)
                {
                    y = 0;
                    height = view.getHeight();
                }

                if (width > 0 && height > 0)
                {
                    rect = new Rect(x, y, x + width, y + height);
                }
            }
        }
        return rect;
    }

    /**
     * True only when both dimensions are literally MATCH_PARENT; an explicit size equal to the
     * screen returns false.
     */
    public boolean isVideoPlayerFullScreen()
    {
        boolean full_screen = false;
        if (m_dialog != null)
        {
            WindowManager.LayoutParams wl = m_dialog.getWindow().getAttributes();
            full_screen = wl.width == WindowManager.LayoutParams.MATCH_PARENT && wl.height == WindowManager.LayoutParams.MATCH_PARENT;
        }
        return full_screen;
    }

    public void requestVideoPlayerFullScreen()
    {
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_dialog != null)
                    {
                        WindowManager.LayoutParams wl = m_dialog.getWindow().getAttributes();
                        wl.x = 0;
                        wl.y = 0;
                        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
                        m_dialog.getWindow().setAttributes(wl);
                        updateScaleMode();
                    }
                }
            });
        }
    }

    public int getScaleMode()
    {
        return m_scale_mode;
    }

    /**
     * An out-of-range mode is ignored silently and the previous mode stays in effect.
     */
    public void setScaleMode(final int mode)
    {
        if (mode >= SM_NO_SCALE && mode <= SM_NO_BORDER)
        {
            m_scale_mode = mode;
            updateScaleMode();
        }
    }

    /**
     * Hiding keeps the dialog so it can be shown again; only destroy and reset dismiss it.
     */
    public void show(final boolean bShow)
    {
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null)
                    {
                        m_view.setVisibility(bShow ? View.VISIBLE : View.INVISIBLE);
                    }
                    if (m_dialog != null)
                    {
                        if (bShow)
                        {
                            m_dialog.show();
                        }
                        else
                        {
                            m_dialog.hide();
                        }
                    }
                }
            });
        }
    }

    /**
     * The rotation is stored by the superclass and read back through getRotation when the layout
     * is recomputed.
     */
    @Override
    public void setRotation(int rotation)
    {
        super.setRotation(rotation);
        updateScaleMode();
    }

    /**
     * The superclass is torn down first, then the player is unregistered. The view's listener is
     * cleared before the references are dropped, so no later surface callback reaches this player.
     */
    @Override
    public void destroy()
    {
        super.destroy();
        if (m_context instanceof NeoXClient)
        {
            ((NeoXClient) m_context).removeVideoPlayer(this);
        }
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null)
                    {
                        m_view.setSurfaceTextureListener(null);
                        m_view = null;
                    }
                    if (m_dialog != null)
                    {
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                }
            });
        }
    }

    /**
     * Same UI teardown as destroy, but the player stays registered with NeoXClient.
     */
    @Override
    public void reset()
    {
        super.reset();
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view != null)
                    {
                        m_view.setSurfaceTextureListener(null);
                        m_view = null;
                    }
                    if (m_dialog != null)
                    {
                        m_dialog.dismiss();
                        m_dialog = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Locks this so that reading m_handle and the native call happen as one step with respect
        // to other code synchronized on this instance.
        synchronized (this)
        {
            if (m_handle != 0)
            {
                // ACTION_DOWN means a touch began inside the dialog window, and ACTION_OUTSIDE a
                // touch outside it; moves, ups and other actions are ignored.
                switch (event.getActionMasked())
                {
                    case android.view.MotionEvent.ACTION_DOWN:
                        nativeOnTouchInside(m_handle);
                        break;
                    case android.view.MotionEvent.ACTION_OUTSIDE:
                        nativeOnTouchOutside(m_handle);
                        break;
                }
            }
        }

        // Returns performClick's result, which is true only when a click listener on the view ran.
        return v.performClick();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // If m_player does not exist yet, no Surface is attached here; a later size change or
        // recreated texture attaches one.
        if (m_player != null)
        {
            m_player.setSurface(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        // A new Surface wrapping the same texture is attached on every resize.
        if (m_player != null)
        {
            m_player.setSurface(new Surface(surface));
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        if (m_player != null)
        {
            m_player.setSurface(null);
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        super.onPrepared(mp);

        // Passing the current mode again only serves to trigger updateScaleMode, now that the
        // video size is available.
        setScaleMode(m_scale_mode);

        // The dialog is shown once the video is prepared, even if show(false) was called earlier.
        if (m_view != null)
        {
            m_view.setVisibility(View.VISIBLE);
        }
        if (m_dialog != null)
        {
            m_dialog.show();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
    {
        super.onVideoSizeChanged(mp, width, height);
        updateScaleMode();
    }

    private void updateScaleMode()
    {
        if (m_context != null)
        {
            m_context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (m_view == null || m_player == null)
                    {
                        return;
                    }

                    int videoW = m_player.getVideoWidth();
                    int videoH = m_player.getVideoHeight();
                    // Before the video size is known, getVideoWidth and getVideoHeight give 0, and
                    // the layout is left unchanged.
                    if (videoW <= 0 || videoH <= 0)
                    {
                        return;
                    }

                    Rect r = getVideoPlayerSize();
                    // Values 1 and 3 mean 90 and 270 degrees. They swap the rectangle's right and
                    // bottom so the fit is computed in the rotated frame: Rect(0, 0, 1920, 1080)
                    // becomes (0, 0, 1080, 1920). The swap is exact only when the rectangle starts
                    // at the origin.
                    switch (getRotation())
                    {
                        case 1:
                        {
                            if (r != null)
                            {
                                int tmp = r.right;
                                r.right = r.bottom;
                                r.bottom = tmp;
                            }
                            m_view.setRotation(90.0f);
                        }
                        break;
                        case 2:
                            m_view.setRotation(180.0f);
                            break;
                        case 3:
                        {
                            if (r != null)
                            {
                                int tmp = r.right;
                                r.right = r.bottom;
                                r.bottom = tmp;
                            }
                            m_view.setRotation(270.0f);
                        }
                        break;
                        default:
                            m_view.setRotation(0.0f);
                            break;
                    }

                    // The cast relies on the dialog content parent being a FrameLayout. Centered
                    // gravity with clipping keeps the scaled view centered, and any overflow
                    // (NO_SCALE, NO_BORDER) is cut off at the window edges.
                    FrameLayout.LayoutParams vl = (FrameLayout.LayoutParams) m_view.getLayoutParams();
                    vl.gravity = Gravity.CENTER | Gravity.CLIP_HORIZONTAL | Gravity.CLIP_VERTICAL;
                    if (r != null)
                    {
                        switch (m_scale_mode)
                        {
                            case SM_NO_SCALE:   // 无缩放，使用视频分辨率尺寸
                                // Native video pixels, centered; a video larger than the window is
                                // clipped.
                                vl.width = videoW;
                                vl.height = videoH;
                                break;
                            case SM_SHOW_ALL:   // 等比缩放，按短边全屏
                                // The aspect ratios are compared by cross-multiplying, which
                                // avoids integer division. A 1080x1920 window with 1280x720 video
                                // gives 1080*720=777600 < 1920*1280=2457600, so the size becomes
                                // 1080x607. A 1920x1080 window with the same video gives equal
                                // products and 1920x1080.
                                if (r.width() * videoH < r.height() * videoW)    // r.width / videoW < r.height / videoH
                                {
                                    vl.width = r.width();
                                    vl.height = vl.width * videoH / videoW;
                                }
                                else
                                {
                                    vl.height = r.height();
                                    vl.width = vl.height * videoW / videoH;
                                }
                                break;
                            case SM_NO_BORDER:  // 等比缩放，按长边全屏
                                // The opposite choice, so the view covers the whole window: a
                                // 1080x1920 window with 1280x720 video gives 1920*1280/720=3413 by
                                // 1920, and the sides are cropped.
                                if (r.width() * videoH < r.height() * videoW)    // r.width / videoW < r.height / videoH
                                {
                                    vl.height = r.height();
                                    vl.width = vl.height * videoW / videoH;
                                }
                                else
                                {
                                    vl.width = r.width();
                                    vl.height = vl.width * videoH / videoW;
                                }
                                break;
                            // Covers SM_EXACT_FIT: the video stretches to the window without
                            // keeping its aspect ratio.
                            default:    // 按窗口尺寸缩放，不等比
                                vl.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                vl.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                break;
                        }

                        // The rotation above is applied even when r is null; only the size update
                        // is skipped.
                        m_view.setLayoutParams(vl);
                    }
                }
            });
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, which must exist, and recomputes the
     * layout 33 ms after the call rather than immediately.
     */
    public void onConfigurationChanged(Activity context, Configuration newConfig)
    {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                updateScaleMode();
            }
        }, 33);
    }
}
