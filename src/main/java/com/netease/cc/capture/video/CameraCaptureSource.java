/*
 * Opens one device camera in start and picks the supported preview size whose pixel area is
 * closest to the requested width times height. It also picks the first supported fps range that
 * holds the requested rate. Preview frames then go into the SurfaceTexture made by the base
 * class's createSurfaceTexture, sized to the preview size the camera reports after configuration.
 * stop releases the camera before the base class frees its GL resources.
 */
package com.netease.cc.capture.video;

import android.hardware.Camera;

import com.netease.cc.RecordConfig;
import com.netease.cc.utils.CCLogger;

import java.util.List;

/**
 * A camera's preview, at the supported size nearest the one asked for and a frame rate range that
 * holds the fps asked for.
 */
@SuppressWarnings("deprecation")
public class CameraCaptureSource extends VideoCaptureSource {
    private static final String TAG = "CameraCaptureSource";

    private final int cameraId;
    private final int previewWidth;
    private final int previewHeight;
    private final int fps;
    private Camera camera = null;

    public CameraCaptureSource(RecordConfig config, int cameraId, int width, int height, int fps) {
        super(config);
        this.cameraId = cameraId;
        this.previewWidth = width;
        this.previewHeight = height;
        this.fps = fps;
    }

    @Override
    public void start() throws Exception {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // When the camera lists no sizes, nearest returns null and the camera's default preview
        // size is kept.
        Camera.Size size = nearest(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges != null) {
            for (int[] range : ranges) {
                // Ranges are in thousandths of a frame per second, so fps 30 becomes 30000 and
                // matches a range such as {15000, 30000}; the first match in list order wins, and
                // with none the default range stays.
                if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps * 1000
                        && fps * 1000 <= range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                    parameters.setPreviewFpsRange(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                            range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
                    break;
                }
            }
        }
        camera.setParameters(parameters);
        // The size is read back rather than reused from nearest, so the texture buffer matches
        // what the camera actually applied.
        Camera.Size used = camera.getParameters().getPreviewSize();
        camera.setPreviewTexture(createSurfaceTexture(used.width, used.height));
        camera.startPreview();
        CCLogger.info(TAG, "camera " + cameraId + " preview " + used.width + "x" + used.height + " fps " + fps);
    }

    /**
     * Compares pixel area only, not aspect ratio: for a 1280x720 request (921600 pixels), 1280x720
     * beats 1920x1080. Because of the strict less-than, a tie keeps the earlier size in the list.
     */
    private Camera.Size nearest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width * size.height - previewWidth * previewHeight)
                        < Math.abs(best.width * best.height - previewWidth * previewHeight)) {
                    best = size;
                }
            }
        }
        return best;
    }

    @Override
    public void stop() {
        // stop may run without a successful start; then only the base class cleanup happens.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.stop();
    }
}
