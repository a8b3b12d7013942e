/*
 * Wraps one EGL display, an OpenGL ES 2 context and a single surface. The calls go in order:
 * eglSetup picks an RGBA 8888 recordable config for the given surface type and creates the
 * context, optionally sharing textures with another context. createOffscreenSurface or
 * createWindowSurface then makes the surface, whose type must match. makeCurrent binds the context
 * and surface to the calling thread, after which frames are drawn, stamped with
 * setPresentationTime and sent with swapBuffers. release undoes all of it and resets the handles.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.netease.cc.screen_record.codec.RecorderConfig;
import com.netease.cc.screen_record.codec.log.CCLog;

/**
 * An EGL 2 context (RGBA 8888, recordable) with one surface: an offscreen pbuffer or a window
 * surface such as an encoder's input surface.
 */
public class EglContextWrapper {
    private static final String TAG = "EglContextWrapper";
    /**
     * Android's recordable attribute asks for a config whose surfaces a video encoder's input
     * surface can accept.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mConfig = null;
    private EGLSurface mSurface = EGL14.EGL_NO_SURFACE;
    private int mWidth;
    private int mHeight;

    public EglContextWrapper(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @param sharedContext context whose textures this one shares, or null
     * @param surfaceType   EGL_PBUFFER_BIT or EGL_WINDOW_BIT
     */
    public void eglSetup(EGLContext sharedContext, int surfaceType) {
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, surfaceType,
                EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for one matching config; a false result or zero matches throws.
        if (!EGL14.eglChooseConfig(mDisplay, attribList, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find an RGB888+recordable ES2 EGL config");
        }
        mConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        if (mContext == null || mContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed " + EGL14.eglGetError());
        }
        CCLog.d(TAG, "egl setup " + mWidth + "x" + mHeight + " shared " + sharedContext);
    }

    public void createOffscreenSurface(int width, int height) {
        mWidth = width;
        mHeight = height;
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        // Works only when eglSetup used EGL_PBUFFER_BIT, because the config was chosen for that
        // surface type.
        mSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, surfaceAttribs, 0);
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed " + EGL14.eglGetError());
        }
    }

    public void createWindowSurface(Object surface) {
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        // The object may be a Surface, such as an encoder's input surface, or a SurfaceTexture;
        // eglSetup must have used EGL_WINDOW_BIT.
        mSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, surfaceAttribs, 0);
        if (mSurface == null || mSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed " + EGL14.eglGetError());
        }
    }

    public void makeCurrent() {
        // The one surface is used for both drawing and reading.
        if (!EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext)) {
            throw new RuntimeException("eglMakeCurrent failed " + EGL14.eglGetError());
        }
    }

    public void setPresentationTime(long nsecs) {
        // The time in nanoseconds is attached to the frame sent by the next swapBuffers, so call
        // this first.
        EGLExt.eglPresentationTimeANDROID(mDisplay, mSurface, nsecs);
    }

    public boolean swapBuffers() {
        // Returns false when the swap fails, for example when the surface is gone; the caller
        // decides what to do.
        return EGL14.eglSwapBuffers(mDisplay, mSurface);
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context and surface are unbound from this thread before they are destroyed.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (mSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
            }
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            // The default display is one per process, so terminating it affects every context on
            // it; with enableSingleEglCore set it stays initialized.
            if (!RecorderConfig.enableSingleEglCore.get()) {
                EGL14.eglTerminate(mDisplay);
            }
        }
        // With mDisplay reset, a second release makes no EGL calls.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
        mSurface = EGL14.EGL_NO_SURFACE;
        mConfig = null;
    }
}
