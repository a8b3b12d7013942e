/*
 * Robolectric shadows that replace the engine's native callbacks on the crash, push, CC player and
 * video player classes, each appending one formatted string to a shared list. Tests read that list
 * in order to see which callbacks fired and with which handle, and NeoXTestBase clears it before
 * each test. Several shadows drop arguments, such as the frame buffers and the crash directory, so
 * those values are never checked by any test that reads the list.
 */
package com.netease.neox;

import com.netease.neox.media.VideoPlayerBase;
import com.netease.neox.media.VideoPlayerWindowed;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine library is absent: these shadows take its native callbacks and write each one down
 * as "name(handle,...)".
 */
public class EngineNatives {
    /**
     * Copy-on-write because callbacks may be recorded from player threads while waitFor polls
     * contains on the test thread; each add copies the list, which suits the few entries a test
     * makes.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String call) {
        calls.add(call);
    }

    @Implements(PluginCrashHunter.class)
    public static class CrashHunter {
        @Implementation
        protected static void NativeOnPrePost(String crashDir, boolean lastCrashed) {
            record("NativeOnPrePost(" + lastCrashed + ")");
        }

        @Implementation
        protected static void NativeOnJavaCrash() {
            record("NativeOnJavaCrash()");
        }
    }

    @Implements(PluginNGPush.class)
    public static class NGPush {
        @Implementation
        public static void NativeOnNotification(String title, String message) {
            record("NativeOnNotification(" + title + "," + message + ")");
        }
    }

    @Implements(CCPlayer.class)
    public static class Player {
        @Implementation
        public static void nativeOnBufferUpdate(long handle, ByteBuffer y, int ys, ByteBuffer u, int us, ByteBuffer v,
                                                int vs, int width, int height, int type, int ts) {
            // Only the handle is recorded; the three planes, their strides, the size, type and ts
            // are ignored.
            record("nativeOnBufferUpdate(" + handle + ")");
        }

        @Implementation
        public static void nativeOnVideoReady(long handle, int width, int height) {
            record("nativeOnVideoReady(" + handle + ")");
        }

        @Implementation
        public static void nativeOnAudioReady(long handle) {
            record("nativeOnAudioReady(" + handle + ")");
        }

        @Implementation
        public static void nativeOnSeekComplete(long handle) {
            // Same text as Video's nativeOnSeekComplete, so an entry alone does not tell which
            // player class reported the seek.
            record("nativeOnSeekComplete(" + handle + ")");
        }

        @Implementation
        public static void nativeOnFreeFlow(long handle, boolean isFreeFlow) {
            record("nativeOnFreeFlow(" + handle + "," + isFreeFlow + ")");
        }
    }

    @Implements(VideoPlayerBase.class)
    public static class Video {
        @Implementation
        public static void nativeOnPrepared(long handle) {
            record("nativeOnPrepared(" + handle + ")");
        }

        @Implementation
        public static void nativeOnCompletion(long handle) {
            record("nativeOnCompletion(" + handle + ")");
        }

        @Implementation
        public static void nativeOnSeekComplete(long handle) {
            record("nativeOnSeekComplete(" + handle + ")");
        }

        @Implementation
        public static void nativeOnVideoSizeChanged(long handle, int width, int height) {
            // Unlike most entries here, the new width and height are kept, so a test can match the
            // reported size.
            record("nativeOnVideoSizeChanged(" + handle + "," + width + "," + height + ")");
        }

        @Implementation
        public static void nativeOnError(long handle, int what, int extra) {
            record("nativeOnError(" + handle + "," + what + "," + extra + ")");
        }
    }

    @Implements(VideoPlayerWindowed.class)
    public static class Windowed {
        @Implementation
        public static void nativeOnTouchInside(long handle) {
            record("nativeOnTouchInside(" + handle + ")");
        }
    }
}
