/*
 * Runs periodic video capture and hardware encoding on its own HandlerThread. Init stores the
 * output geometry, rate and camera settings, then builds a capture source picked by an integer
 * kind and an encoder from a factory. Start creates the worker thread and posts a start message;
 * from then on every capture and encoder call, down to teardown, runs on that thread as
 * TickerHandler messages. Stop posts a stop message and waits up to three seconds for the thread
 * to end. Init must come before Start, because the worker uses the source and encoder that Init
 * creates.
 */
package com.netease.cc.capture.video;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.RecordConfig;
import com.netease.cc.factory.VideoEncoderFactory;
import com.netease.cc.exception.RecordException;
import com.netease.cc.encoder.videoencoder.VideoEncoder;
import com.netease.cc.utils.CCLogger;

public class VideoTicker {
    private final String TAG = VideoTicker.class.getSimpleName();

    private HandlerThread workerThread = null;
    private TickerHandler tickHandler = null;

    private RecordConfig recordConfig = null;
    private VideoEncoder videoEncoder = null;
    private VideoCaptureSource captureSource = null;

    private int sourceId;
    private int sourceWidth;
    private int sourceHeight;
    private int sourceFps;
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int frameRate;
    private int bitRate;
    private int keyFrameInterval;
    private long sharedContextHandle;

    /**
     * Returns 0, the RecordException's error code, or -1 for any other failure such as an unknown
     * source kind. Fields assigned before a failure keep their new values.
     */
    public int Init(RecordConfig conf, int sourceId, int x, int y, int width, int height,
                    int fps, int vbr, int keyFrameInterval, long sharedContext, int cameraId,
                    int cameraWidth, int cameraHeight, int cameraFps) {
        int ret = 0;
        try {
            // keeps the RecordException handler below reachable
            if (false) {
                throw (RecordException) null;
            }
            recordConfig = conf;
            offsetX = x;
            offsetY = y;
            this.width = width;
            this.height = height;
            frameRate = fps;
            bitRate = vbr;
            this.keyFrameInterval = keyFrameInterval;
            sharedContextHandle = sharedContext;

            // The field takes the camera id, not the capture kind; the kind reaches
            // createCaptureSource only as the sourceId parameter.
            this.sourceId = cameraId;
            sourceWidth = cameraWidth;
            sourceHeight = cameraHeight;
            sourceFps = cameraFps;

            // Must follow the assignments above, since createCaptureSource reads the camera id,
            // size and fps from the fields.
            captureSource = createCaptureSource(conf, sourceId, x, y);
            videoEncoder = VideoEncoderFactory.create(recordConfig);

        } catch (RecordException e) {
            CCLogger.error(TAG, "VideoTicker Init Error " + e.toString());
            ret = e.getErrorCode();
        } catch (Throwable t) {
            ret = -1;
            CCLogger.error(TAG, "VideoTicker Init Error " + t.toString());
        }
        return ret;
    }

    /**
     * Stop runs first, so a repeated Start tears down the old worker before creating a new one.
     * Setup runs on the new thread because the start message is queued there rather than handled
     * here.
     */
    public int Start() {
        Stop();
        CCLogger.info(TAG, "[VideoTicker] Req Start");
        workerThread = new HandlerThread("VideoTicker");
        workerThread.start();
        tickHandler = new TickerHandler(workerThread.getLooper());
        tickHandler.obtainMessage(TickerHandler.MSG_START_CAPTURE).sendToTarget();
        return 0;
    }

    /**
     * Does nothing before the first Start. The join ends when the worker's looper quits after
     * handling the stop message, or after 3000 ms; in either case the handler is dropped.
     */
    public int Stop() {
        CCLogger.info(TAG, "[VideoTicker] Req Stop");
        if (null != tickHandler) {
            tickHandler.obtainMessage(TickerHandler.MSG_STOP_CAPURE).sendToTarget();
            try {
                workerThread.join(3000);
                CCLogger.info(TAG, "[VideoTicker] Stop Success");
            } catch (InterruptedException e) {
                CCLogger.error(TAG, " Video Ticker Stop Exception " + e.toString());
            }
            tickHandler = null;
        }
        return 0;
    }

    public int ForceIDR() {
        if (null != tickHandler) {
            tickHandler.obtainMessage(TickerHandler.MSG_REQUEST_KEY_FRAME).sendToTarget();
        }
        return 0;
    }

    /**
     * Kind 3 is display, 1 is camera and 2 is offscreen; any other value throws, which Init
     * reports as -1. Display and camera sources use the stored size and fps, the camera source
     * also uses the stored camera id, and the offscreen source uses the x and y offsets.
     */
    private VideoCaptureSource createCaptureSource(RecordConfig config, int sourceId, int x, int y)
            throws Exception {
        VideoCaptureSource source = null;
        switch (sourceId) {
            case 3:
                source = new DisplayCaptureSource(config, sourceWidth, sourceHeight, sourceFps);
                break;
            case 1:
                source = new CameraCaptureSource(config, this.sourceId, sourceWidth, sourceHeight,
                        sourceFps);
                break;
            case 2:
                source = new OffscreenCaptureSource(config, x, y);
                break;
            default:
                throw new Exception("Invalid Video Capture");
        }
        return source;
    }

    private class TickerHandler extends Handler {
        public static final int MSG_START_CAPTURE = 0;
        public static final int MSG_FRAME_COMING = 1;
        public static final int MSG_STOP_CAPURE = 2;
        public static final int MSG_REQUEST_KEY_FRAME = 3;

        /**
         * Used until startCapture sets it to 1000 / frameRate with integer division, so 30 fps
         * gives 33 ms and 60 fps gives 16 ms.
         */
        private int frameIntervalMs = 30;

        TickerHandler(Looper lp) {
            super(lp);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_CAPTURE:
                    startCapture();
                    break;
                case MSG_FRAME_COMING:
                    renderFrame();
                    break;
                case MSG_STOP_CAPURE:
                    // Removing every queued tick and key-frame request first means nothing draws
                    // or encodes after the source and encoder stop. quitSafely then ends the
                    // looper, which lets Stop's join return.
                    removeCallbacksAndMessages(null);
                    captureSource.stop();
                    videoEncoder.stopEncoder();
                    workerThread.quitSafely();
                    CCLogger.info(TAG, "[VideoTicker] Thread Quit, Stop Video Capture And Encode");
                    break;
                case MSG_REQUEST_KEY_FRAME:
                    videoEncoder.requestKeyFrame();
                    break;
            }
        }

        /**
         * The source is prepared and started, then the encoder is started, and only after that is
         * the source set up with the offsets and output size and the first tick posted. If the
         * encoder reports failure or anything throws, no tick is posted and the thread idles until
         * Stop.
         */
        private void startCapture() {
            CCLogger.info(TAG, "[VideoTicker] Thread Start， Start Video Capture And Encode");

            try {
                captureSource.prepare(this);
                captureSource.start();
                int ret = videoEncoder.startEncoder(width, height, frameRate, bitRate,
                        keyFrameInterval, sharedContextHandle);
                if (ret < 0) {
                    CCLogger.error(TAG, "[VideoTicker] Video Encoder Start Failed!!!");
                    return;
                }
                captureSource.setup(this, offsetX, offsetY, width, height);

                frameIntervalMs = 1000 / frameRate;
                tickHandler.obtainMessage(MSG_FRAME_COMING).sendToTarget();
            } catch (Throwable throwable) {
                CCLogger.error(TAG, "Video Capture Start Fail " + throwable.toString());
            }
        }

        private void renderFrame() {
            if (null == tickHandler) {
                return;
            }
            // The next tick is queued before drawing, so the period runs from the start of this
            // frame. Removing any queued tick first keeps only one chain of ticks alive.
            tickHandler.removeMessages(MSG_FRAME_COMING);
            tickHandler.sendEmptyMessageDelayed(MSG_FRAME_COMING, frameIntervalMs);
            // Clears the full output size to transparent black before the source draws;
            // encodeFrame then stamps the result and swaps it into the encoder.
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            captureSource.drawFrame();
            videoEncoder.encodeFrame();
        }
    }
}
