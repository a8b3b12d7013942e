/*
 * Drives screen capture into a video frame pipeline on a dedicated "GLThread" HandlerThread. The
 * public methods mostly post messages, and handleMessage runs the GL and encoder work on that
 * thread in queue order, so the EGLRender, the virtual display and the live flag are handled
 * there. The constructor works out video and render sizes, starts the thread whose first message
 * builds the EGLRender, then queues the record rect and input size. When live, the manager either
 * renders into its own offscreen EGL context (when the listener is not a VideoEncoder) or hands a
 * shared context to the VideoEncoder, and a self-rescheduling update message pulls each frame from
 * the render and passes its texture id to the FrameListener.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.netease.cc.screen_record.codec.VideoEncoder;
import com.netease.cc.screen_record.codec.WaterMarkInfo;
import com.netease.cc.screen_record.codec.encoder.FrameListener;
import com.netease.cc.screen_record.codec.log.CCLog;

import org.json.JSONObject;

public class ScreenRecorderMgr implements Handler.Callback {
    private static final String TAG = "ScreenRecorderMgr";

    private final int CENTER_DISPLAY = 1;
    private final int DEFAULT_DISPLAY = 0;

    private static final int MSG_INIT = 500;
    private static final int MSG_START_LIVE = 501;
    private static final int MSG_STOP_LIVE = 502;
    private static final int MSG_UPDATE_SURFACE = 503;
    private static final int MSG_SET_WATERMARK_BITMAP = 504;
    private static final int MSG_SET_EXTERNAL_WATERMARK_BITMAP = 505;
    private static final int MSG_OUT_PUT_SIZE_CHANGE = 506;
    private static final int MSG_INPUT_SIZE_CHANGE = 507;
    private static final int MSG_SET_RECODE_RECT = 508;
    private static final int MSG_SET_LUT = 509;
    private static final int MSG_RELEASE = 520;
    private static final int MSG_PAUSE_LIVE = 521;
    private static final int MSG_RESUME_LIVE = 522;
    private static final int MSG_UPDATE_RGBA_BUFFER = 523;

    /**
     * Counts update ticks since the last start; isReadyToEncode uses it to hold back the first
     * frames and doStopLive resets it to 0.
     */
    private int init_fps = 0;
    private HandlerThread mThread = null;
    private Handler mHandler = null;

    private EglContextWrapper mEglContext = null;
    private boolean isLive = false;
    private EGLRender eglRender = null;
    private VirtualDisplay virtualDisplay = null;
    /**
     * Initial value only; prepare replaces it with 1000 / mFps, so 20 fps gives 50 ms between
     * update messages.
     */
    private int mFpsInterval = 1000 / 15; // frame interval in ms
    private int mInputWidth = 0;
    private int mInputHeight = 0;
    private int mInputDpi = 0;
    private int mFps = 20;
    private int mVbr = 2000; // target_bitrate
    private float iFrameInterval;
    private FrameListener mFrameListener;
    private int screenDpi;
    private boolean mbEnableCaptureScreen = true;
    private JSONObject jConfig = null;

    /**
     * Size of the drawn content inside the video frame, set by determineVideoSize; it can differ
     * from videoWidth/videoHeight in center-inside mode and before the 4/8 alignment.
     */
    private int renderWidth;
    private int renderHeight;
    /**
     * Size of the captured region: the screen size scaled by the record rect's fractional width
     * and height.
     */
    private int target_screen_width;
    private int target_screen_height;
    private boolean isLut = false;

    private RectF mScreenRect;

    private MediaProjection mediaProjection = null;

    /**
     * When true the frames come from an external GL texture (mExtTexId shared from mSharedContext)
     * instead of a virtual display fed by the MediaProjection.
     */
    private boolean isExtTexId = false;
    private int mExtTexId = -1;
    private EGLContext mSharedContext = null;

    private int screenWidth;
    private int screenHeight;
    private int mRenderOption;
    /**
     * Encoded frame size, width aligned down to a multiple of 4 and height to a multiple of 8.
     */
    private int videoWidth;
    private int videoHeight;
    private Object releaseSig = new Object();

    public ScreenRecorderMgr() {
    }

    public ScreenRecorderMgr(int screenWidth, int screenHeight, int renderWidth, int renderHeight, int mFps, int mVbr, float iFrameInterval,
                             int screenDpi, int renderOption, RectF screenRect, MediaProjection projection,
                             JSONObject jOption, boolean lut, boolean isTex) {
        this();
        this.mFps = mFps;
        this.mVbr = mVbr;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.iFrameInterval = iFrameInterval;
        this.screenDpi = screenDpi;
        this.jConfig = jOption;
        mScreenRect = screenRect;
        mRenderOption = renderOption;
        // Sizes must be computed before initThread, because MSG_INIT builds the EGLRender with
        // videoWidth and videoHeight.
        determineVideoSize(this.screenWidth, this.screenHeight, renderWidth, renderHeight, renderOption, screenRect);
        mediaProjection = projection;
        this.isLut = lut;
        this.isExtTexId = isTex;
        // The record-rect and input-size messages below need mHandler, so they come after
        // initThread and are queued behind MSG_INIT, which means eglRender already exists when
        // they run.
        initThread();
        setRecordRect(screenRect);
        setInputSize(target_screen_width, target_screen_height, screenDpi);
    }

    /**
     * Example with no rect, screen 1080x2340, render 720x1280, option 0: 1080*1280 differs from
     * 2340*720 and height is larger, so videoHeight = 1280, videoWidth = 1280*1080/2340 = 590,
     * renderWidth/Height = 590x1280, then the width aligns down to 588.
     */
    public void determineVideoSize( int screenWidth,  int screenHeight, int renderWidth, int renderHeight, int renderOption,RectF screenRect){
        target_screen_width = screenWidth;
        target_screen_height = screenHeight;
        // A rect of width 0.5 on a 1080-wide screen gives target_screen_width = 540; a missing or
        // empty rect keeps the full screen size.
        if(screenRect != null && screenRect.width() > 0 && screenRect.height() > 0){
            target_screen_width = (int) (target_screen_width* screenRect.width());
            target_screen_height = (int) (target_screen_height* screenRect.height());

            CCLog.i("[CCR]",String.format("[rect] resize input for rect(%f-%f) -> (%d-%d) scr(%d-%d)",screenRect.width(),screenRect.height(),target_screen_width,target_screen_height,screenWidth,screenHeight));
        }
        if (renderOption != 1) {

            // Cross-multiplication compares aspect ratios in integers; an exact match uses the
            // requested render size unchanged.
            if (target_screen_width*renderHeight == target_screen_height*renderWidth){
                videoWidth = renderWidth;
                videoHeight = renderHeight;
            }
            else if (target_screen_height > target_screen_width) {
                videoHeight = renderHeight;
                videoWidth = renderHeight * target_screen_width / target_screen_height;
            } else {
                videoWidth = renderWidth;
                videoHeight = renderWidth * target_screen_height / target_screen_width;
            }
            this.renderWidth = videoWidth;
            this.renderHeight = videoHeight;
        } else { // Center inside
            if (target_screen_height*renderWidth < renderHeight*target_screen_width) {
                this.renderWidth = renderWidth;
                this.renderHeight = renderWidth * target_screen_height / target_screen_width;
            } else {
                this.renderHeight = renderHeight;
                this.renderWidth = renderHeight * target_screen_width / target_screen_height;
            }
            videoWidth = renderWidth;
            videoHeight = renderHeight;
        }
        // Integer division truncates, so 590 becomes 588 and 1283 in height becomes 1280.
        if (videoWidth % 4 != 0){
            videoWidth = (videoWidth / 4) * 4;
        }
        if (videoHeight % 8 != 0){
            videoHeight = (videoHeight / 8) * 8;
        }
        CCLog.i("[CCR]",String.format("[rect] s(%d * %d) v-i(%d * %d) v-o(%d * %d)",screenWidth,screenHeight,renderWidth,renderHeight,videoWidth,videoHeight));
    }

    public void setInputSize(int width, int height, int dpi) {
        if (mHandler != null) {
            // The dpi travels boxed in obj and is unboxed as an Integer in handleMessage.
            mHandler.obtainMessage(MSG_INPUT_SIZE_CHANGE, width, height, dpi).sendToTarget();
        }
    }

    public void startLive() {
        mHandler.obtainMessage(MSG_START_LIVE).sendToTarget();
    }

    public void stopLive() {
        mHandler.obtainMessage(MSG_STOP_LIVE).sendToTarget();
    }

    /**
     * Sizes are recomputed on the calling thread; the message carries the raw requested w and h
     * plus the new render size to the GL thread.
     */
    public void onOutputSizeChange(int w, int h) {
        determineVideoSize(this.screenWidth, this.screenHeight, w, h, mRenderOption,mScreenRect);
        mHandler.obtainMessage(MSG_OUT_PUT_SIZE_CHANGE, 0, 0,new Object[]{w,h,renderWidth,renderHeight}).sendToTarget();

    }

    public void pauseLive() {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_PAUSE_LIVE).sendToTarget();
        }
    }

    public void resumeLive() {
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_RESUME_LIVE).sendToTarget();
        }
    }

    /**
     * Guarded so a second call does not start another thread; the MSG_INIT queued here is the
     * first message the handler sees.
     */
    private void initThread() {
        if (mThread == null) {
            mThread = new HandlerThread("GLThread");
            mThread.start();
            mHandler = new Handler(mThread.getLooper(), this);
            mHandler.sendEmptyMessage(MSG_INIT);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startScreenRecorder() {
        // With an external texture no virtual display is made and this returns true; otherwise
        // false only when creating the display throws.
        if (!isExtTexId) {
            try {
                if (mediaProjection != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The display is created at the full screen size and dpi and draws into the
                    // render's decode surface.
                    virtualDisplay = mediaProjection.createVirtualDisplay("screen", screenWidth, screenHeight, screenDpi,
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, eglRender.getDecodeSurface(), null,null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    private void initEglRender() {
        if (eglRender == null) {
            // The render variant is chosen once, from isExtTexId at the time this first runs; a
            // later change to isExtTexId does not rebuild it.
            if (!isExtTexId) {
                eglRender = new EGLRender(videoWidth, videoHeight);
            } else {
                /*********************** external texture render ******************************/
                eglRender = new EGLRender(videoWidth, videoHeight, true);
            }
        }
    }

    private void prepare() {
        // An mFps of 0 would divide by zero here.
        mFpsInterval = 1000 / mFps;
        // In the FBO path the manager must own a current EGL context before the render initialises
        // its GL objects.
        if (isRender2FBO()) {
            eglSetup();
        }
        if(eglRender != null){
            if(jConfig != null){
                eglRender.setCoverObj(jConfig.optJSONObject("cover_image"));
            }
            // The external texture id is passed here, so setContextAndTexId only affects the
            // render if it is called before start.
            eglRender.init(mbEnableCaptureScreen, screenWidth, screenHeight, renderWidth, renderHeight, isRender2FBO(), isLut, mExtTexId);
            eglRender.onInputSizeChange(mInputWidth, mInputHeight);
            eglRender.onOutputSizeChange(videoWidth, videoHeight,renderWidth,renderHeight);
        }
    }

    public void setFrameListener(FrameListener mFrameListener) {
        this.mFrameListener = mFrameListener;
    }

    public void setCoverCallback(final EGLRender.CoverCallback coverCallback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                eglRender.setCoverCallback(coverCallback);
            }
        });
    }

    /**
     * Stop is pushed to the front so it runs before any pending frame update; the release message
     * runs after everything already queued, and the join waits at most 200 ms before the
     * references are dropped regardless.
     */
    public void release() {
        if (mHandler == null) {
            return;
        }
        mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(MSG_STOP_LIVE));
        mHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        if (mThread != null) {
            try {
                mThread.join(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CCLog.w(TAG, "thread join exception" + e.toString());
            }
            mThread = null;
        }
        mHandler = null;
    }

    /**
     * Releases in the order listener, render, EGL context, then clears the external-texture state
     * so a new start would use the virtual display.
     */
    private void doRelease() {
        if (mFrameListener != null) {
            mFrameListener.release();
            mFrameListener = null;
        }

        if (eglRender != null) {
            eglRender.release();
            eglRender = null;
        }

        if (mEglContext != null) {
            mEglContext.release();
            mEglContext = null;
        }
        mExtTexId = -1;
        mSharedContext = null;
        isExtTexId = false;

        CCLog.d(TAG,"==========release test================");
    }

    private void eglSetup() {
        if (mEglContext == null) {
            mEglContext = new EglContextWrapper(videoWidth, videoHeight);
            // A null shared context gives a standalone context with an offscreen surface of the
            // video size made current on the GL thread.
            mEglContext.eglSetup(null, 1);
            mEglContext.createOffscreenSurface(videoWidth, videoHeight);
            mEglContext.makeCurrent();
        }
    }

    /**
     * In the FBO path the render is prepared before the display is attached and the encoder is
     * started without size arguments.
     */
    private void doStartLive() {
        isLive = true;
        if (isRender2FBO()) {
            prepare();
            if (startScreenRecorder()) {
                if (mFrameListener != null) mFrameListener.startEncode();
                mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
            }
        } else {
            // This branch runs only when the listener is a VideoEncoder, so it is non-null here;
            // the encoder gets the shared context and dimensions first, and the render is prepared
            // only once it reports success.
            mFrameListener.setSharedContext(mSharedContext);
            if (mFrameListener.startEncode(videoWidth, videoHeight, mFps, mVbr, iFrameInterval)) {
                prepare();
                startScreenRecorder();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_SURFACE);
                } else {
                    if (mFrameListener != null)
                        mFrameListener.onError(new Exception("mHandler"));
                    // Stopping on failure clears isLive and the shared context so a later start
                    // begins from the stopped state.
                    doStopLive();
                }
            } else {
                if (mFrameListener != null)
                    mFrameListener.onError(new Exception("CreateVEncoder"));
                doStopLive();
            }
        }
    }

    private void doStopLive() {
        if (isLive) {
            isLive = false;
            if (mFrameListener != null) {
                mFrameListener.stopEncode();
            }
            if (virtualDisplay != null) {
                virtualDisplay.release();
                virtualDisplay = null;
            }
            init_fps = 0;
            // Only the encoder-context path resets the render's GL data; the FBO path keeps it for
            // the next start.
            if (!isRender2FBO()) {
                if (eglRender != null) {
                    eglRender.resetOpenGLData();
                }
            }
            mSharedContext = null;
        }
    }


    private boolean isRender2FBO() {
        // True when there is no listener or it is not a VideoEncoder; this choice decides which
        // start path and context setup are used.
        return mFrameListener == null || !(mFrameListener instanceof VideoEncoder);
    }

    private boolean isReadyToEncode() {
        // The first three calls after a start return false and count up, so frames are handed to
        // the listener from the fourth tick on.
        if (init_fps >= 3) {
            return true;
        } else {
            init_fps++;
            return false;
        }
    }


    public void setWaterMarkBitmap(Bitmap bitmap,int pos) {
        mHandler.obtainMessage(MSG_SET_WATERMARK_BITMAP,pos,0,bitmap).sendToTarget();
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap,int pos,int x,int y, WaterMarkInfo.LOCATION_BASE base) {
        WaterMarkInfo info = new WaterMarkInfo(bitmap,x,y,base,pos);
        mHandler.obtainMessage(MSG_SET_EXTERNAL_WATERMARK_BITMAP,pos,0,info).sendToTarget();
    }

    public void setLut(Bitmap bitmap,int pos) {
        mHandler.obtainMessage(MSG_SET_LUT,pos, 0, bitmap).sendToTarget();
    }

    public void setRecordRect(RectF rect){
        mHandler.obtainMessage(MSG_SET_RECODE_RECT, 0, 0, rect).sendToTarget();
    }


    public void setContextAndTexId(EGLContext ctx, int texId) {
        // The switch to external-texture mode happens only when both a texture id and a context
        // are given; otherwise the previous values stay and are just logged.
        if(texId != -1 && ctx != null)
        {
            this.isExtTexId = true;
            this.mExtTexId = texId;
            this.mSharedContext = ctx;
        }
        CCLog.v(TAG, "GameTex ScreenRecorderMgr. isExtTexture? [" +isExtTexId + "] TexId ["
        		+ mExtTexId + "] Ctx [" + mSharedContext + "]");
    }

    public void updateRGBABuffer() {
        mHandler.obtainMessage(MSG_UPDATE_RGBA_BUFFER, 0, 0, null).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                initEglRender();
                break;
            case MSG_START_LIVE:
                initEglRender();
                doStartLive();
                break;
            case MSG_STOP_LIVE:
                doStopLive();
                break;
            case MSG_UPDATE_RGBA_BUFFER:
                if (isLive) {
                    CCLog.v(TAG, "[GameTex] update rgba buffer.");
                    // Unlike the surface update this path is driven by callers and is not gated by
                    // isReadyToEncode.
                    eglRender.updateImage();
                    if (mFrameListener != null) {
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                    }
                }
                break;
            case MSG_UPDATE_SURFACE:
                if (isLive) {
                    // The next tick is scheduled before drawing, so the period stays near
                    // mFpsInterval even if drawing is slow; the loop ends once isLive is false.
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SURFACE, mFpsInterval);
                    eglRender.updateImage();
                    if (mFrameListener != null && isReadyToEncode()) {
                        mFrameListener.frameAvailable(eglRender.getTextureId(), null);
                    }
                }
                break;
            case MSG_SET_WATERMARK_BITMAP:
                if (eglRender != null)
                    eglRender.setWaterMarkBitmap((Bitmap) (msg.obj),msg.arg1);
                break;
            case MSG_SET_EXTERNAL_WATERMARK_BITMAP:
                if (eglRender != null){
                    WaterMarkInfo info = (WaterMarkInfo) msg.obj;
                    eglRender.setExternalWaterMarkBitmap(info.bitmap,info.waterMarkWidth,info.offsetLeftTopCornerX,info.offsetLeftTopCornerY,info.lb);
                }
                break;
            case MSG_INPUT_SIZE_CHANGE: {
                mInputWidth = msg.arg1;
                mInputHeight = msg.arg2;
                // After updating the render, a live virtual display is resized to the stored
                // screen size and dpi, not the incoming values.
                mInputDpi = (Integer)msg.obj;
                if (eglRender != null) {
                    eglRender.onInputSizeChange(mInputWidth, mInputHeight);
                    if (isLive && virtualDisplay != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        virtualDisplay.resize(screenWidth, screenHeight, screenDpi);
                    }
                }
                break;
            }

            case MSG_OUT_PUT_SIZE_CHANGE:
                if (eglRender != null){
                    Object[] widthHeight = (Object[])msg.obj;
                    eglRender.onOutputSizeChange((Integer)(widthHeight[0]), (Integer)(widthHeight[1]),(Integer)(widthHeight[2]), (Integer)(widthHeight[3]));
                }
                break;
            case MSG_SET_LUT:
                if(eglRender != null) {
                    eglRender.setLutBitmap((Bitmap)msg.obj,msg.arg1);
                }
                break;
            case MSG_SET_RECODE_RECT:
                if(eglRender != null) {
                    RectF rect = (RectF ) msg.obj;
                    eglRender.setRecordRect(rect);
                }
                break;
            case MSG_RELEASE:
                if (isLive) {
                    doStopLive();
                }
                doRelease();
                // Quitting the looper ends the GLThread that release is joining.
                msg.getTarget().getLooper().quit();
                break;
            case MSG_PAUSE_LIVE:
                if (mFrameListener != null) {
                    mFrameListener.pauseEncode();
                }
                break;
            case MSG_RESUME_LIVE:
                if (mFrameListener != null) {
                    mFrameListener.resumeEncode();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which by default does
        // nothing.
        return false;
    }

}
