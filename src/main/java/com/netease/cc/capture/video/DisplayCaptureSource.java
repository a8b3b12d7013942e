/*
 * Captures the screen by mirroring the config's MediaProjection onto a virtual display whose
 * output Surface wraps the base class's SurfaceTexture, sized to the requested width and height.
 * The constructor rejects a missing projection with a RecordException carrying the
 * screen-permission failure code, so start can rely on one. start builds the surface, registers a
 * callback that only logs when the projection stops, and then creates the display with its
 * callbacks posted to the handler given earlier. stop undoes these steps in reverse before the
 * base class releases the texture.
 */
package com.netease.cc.capture.video;

import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.view.Surface;

import com.netease.cc.Constants;
import com.netease.cc.RecordConfig;
import com.netease.cc.exception.RecordException;
import com.netease.cc.utils.CCLogger;

/**
 * The screen, through the config's MediaProjection, shown on a virtual display of the given size.
 */
public class DisplayCaptureSource extends VideoCaptureSource {
    private static final String TAG = "DisplayCaptureSource";

    private final int displayWidth;
    private final int displayHeight;
    private final int fps;
    private final MediaProjection projection;
    private VirtualDisplay virtualDisplay = null;
    private Surface surface = null;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            CCLogger.info(TAG, "projection stopped");
        }
    };

    public DisplayCaptureSource(RecordConfig config, int width, int height, int fps) throws RecordException {
        super(config);
        projection = config == null ? null : config.getMediaProjection();
        if (projection == null) {
            throw new RecordException(Constants.GameRecordStateCode.GAME_RECORD_CODE_ASYNC_CAPTURE_SCREEN_PERMISSION_FAILED,
                    "no MediaProjection to capture the screen");
        }
        this.displayWidth = width;
        this.displayHeight = height;
        this.fps = fps;
    }

    @Override
    public void start() throws Exception {
        // Frames drawn to the virtual display arrive in this SurfaceTexture, which setup later
        // attaches to the encoder's GL context.
        surface = new Surface(createSurfaceTexture(displayWidth, displayHeight));
        projection.registerCallback(projectionCallback, handler);
        // Density comes from the system display metrics; the fps field is only logged, because
        // nothing here limits the display's frame rate.
        virtualDisplay = projection.createVirtualDisplay("VideoTicker", displayWidth, displayHeight,
                Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                surface, null, handler);
        CCLogger.info(TAG, "display capture " + displayWidth + "x" + displayHeight + " fps " + fps);
    }

    @Override
    public void stop() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        // Unregistering happens even when start never registered the callback.
        projection.unregisterCallback(projectionCallback);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        super.stop();
    }
}
