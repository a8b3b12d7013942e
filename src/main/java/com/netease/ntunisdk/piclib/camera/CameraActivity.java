/*
 * Runs a full-screen camera2 capture screen where a single tap saves a JPEG still and a long press
 * records an MP4 through MediaRecorder; either result returns the saved file path to the caller.
 * Camera work runs on a HandlerThread created in onResume and quit in onPause, where the camera,
 * session, reader and recorder are also closed. startSession rebuilds the capture session each
 * time, with preview plus the JPEG reader for stills, or preview plus the recorder surface while
 * recording, after which the recorder is started on the UI thread. It is called both when the
 * preview texture appears and when the camera opens, so whichever comes last builds the session.
 */
package com.netease.ntunisdk.piclib.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.utils.OtherUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义拍摄页：单击拍照、长按录像，结果以 RESULT_CODE 返回，"catch_result" 为文件路径。
 * media_type 限定只拍照或只录像（不传则两者皆可），quality 为图片质量（0-5），video_size_limit（字节）
 * 和 video_time_limit（毫秒）限制录像。
 */
public class CameraActivity extends Activity implements RequestCallbackListener.OnRequestCallback {

    private static final String TAG = CameraActivity.class.getSimpleName();

    /**
     * Read in attachBaseContext, so it must be set before the activity is launched; both statics
     * are shared by every instance.
     */
    public static String language;
    /**
     * When true, the root view is padded by the display cutout's safe insets.
     */
    public static boolean useEdgeToEdgeNewFeature;

    public enum MediaType {
        IMAGE, VIDEO
    }

    /**
     * Result code for success; cancelling returns RESULT_CANCELED with no data.
     */
    public static final int RESULT_CODE = 1002;
    public static final String CATCH_RESULT = "catch_result";
    private static final int REQUEST_AUDIO = 1001;

    /**
     * Null when media_type is missing or unrecognised, which enables both tap and long press.
     */
    private MediaType mediaType;
    private int quality;
    /**
     * Both limits are read as int extras; a value of 0 or less leaves recording unlimited in size
     * or time.
     */
    private long videoSizeLimit;
    private long videoTimeLimit;

    private TextureView textureView;
    private CatchMediaView catchMediaView;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    /**
     * True only between a successful mediaRecorder.start and stopRecording; it blocks still
     * captures and a second recording meanwhile.
     */
    private boolean recording;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in a configuration with the requested locale so resources load in
        // that language; on any failure the original context is kept.
        Context context = newBase;
        try {
            if (OtherUtils.checkLanguage(language)) {
                Configuration conf = new Configuration(newBase.getResources().getConfiguration());
                conf.setLocale(OtherUtils.createLocal(language));
                context = newBase.createConfigurationContext(conf);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "attachBaseContext -> e: " + e);
        }
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uni_piclib_camera);
        Intent intent = getIntent();
        // Matches the enum names exactly, "IMAGE" or "VIDEO".
        String type = intent.getStringExtra("media_type");
        if (MediaType.IMAGE.toString().equals(type)) {
            mediaType = MediaType.IMAGE;
        } else if (MediaType.VIDEO.toString().equals(type)) {
            mediaType = MediaType.VIDEO;
        }
        // quality defaults to 3 when not supplied.
        quality = intent.getIntExtra("quality", 3);
        videoSizeLimit = intent.getIntExtra("video_size_limit", 0);
        videoTimeLimit = intent.getIntExtra("video_time_limit", 0);

        textureView = findViewById(R.id.ttv_uni_piclib_camera_preview);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Passing null builds the preview-and-still session; it returns early if the
                // camera is not open yet, and onOpened tries again.
                startSession(null);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        catchMediaView = findViewById(R.id.cmv_uni_piclib_camera_catch);
        // With no media type both branches run, so tap and long press are both available.
        if (mediaType != MediaType.VIDEO) {
            catchMediaView.enableSingleClick();
        }
        if (mediaType != MediaType.IMAGE) {
            catchMediaView.enableLongPressFunc();
            if (videoTimeLimit > 0) {
                // The progress ring length matches the time limit, which startRecording also sets
                // on MediaRecorder.
                catchMediaView.setProgressDuration(videoTimeLimit);
            }
        }
        catchMediaView.setOnClickEventListener(new CatchMediaView.OnClickEventListener() {
            @Override
            public void onLongPressStart() {
                startRecording();
            }

            @Override
            public void onLongPressEnd() {
                stopRecording();
            }

            @Override
            public void onSingleClick() {
                takePicture();
            }
        });

        findViewById(R.id.tv_uni_piclib_camera_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        if (useEdgeToEdgeNewFeature) {
            View root = getWindow().getDecorView().getRootView();
            // Applies the cutout's safe insets as padding on every inset change and passes the
            // insets on unchanged.
            root.setOnApplyWindowInsetsListener((v, insets) -> {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                }
                return insets;
            });
        }

        // 录像带声音需要麦克风权限，没有时申请一次；被拒绝后不再申请，录像不带声音
        if (mediaType != MediaType.IMAGE && !hasAudioPermission() && !RequestAudioPermission.getAudioPermissionState(this)) {
            RequestCallbackListener.register(this);
            RequestAudioPermission.requestAudioPermission(this, REQUEST_AUDIO);
        }
    }

    @Override
    public void extendFunc(JSONObject jsonObject) {
        // Ignores results for other request codes, stops listening after this one, and records a
        // denial through disableRequestAudioPermission.
        if (jsonObject.optInt("requestCode") != REQUEST_AUDIO) {
            return;
        }
        RequestCallbackListener.unregister(this);
        if (!hasAudioPermission()) {
            RequestAudioPermission.disableRequestAudioPermission(this);
        }
    }

    private boolean hasAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh camera thread is made on each resume because onPause quits the previous one;
        // camera callbacks, captures and image callbacks all run on it.
        cameraThread = new HandlerThread("pic-lib-camera");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        openCamera();
    }

    @Override
    protected void onPause() {
        // A recording in progress is finished first, which may return its file and finish the
        // activity.
        if (recording) {
            stopRecording();
        }
        closeCamera();
        if (cameraThread != null) {
            // quitSafely lets messages already queued run before the looper stops.
            cameraThread.quitSafely();
            cameraThread = null;
            cameraHandler = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RequestCallbackListener.unregister(this);
        super.onDestroy();
    }

    private File newFile(String prefix, String suffix) {
        // Files go into a uni_sdk_pic_edit_cache folder under the cache path, named prefix, then
        // current milliseconds, then suffix, such as IMG_<millis>.jpg.
        File dir = new File(PicEditCacheUtil.getCacheDirPath(this), "uni_sdk_pic_edit_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    private void openCamera() {
        try {
            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            String[] ids = manager.getCameraIdList();
            if (ids.length == 0) {
                UniSdkUtils.e(TAG, "openCamera -> no camera");
                return;
            }
            // Defaults to the first camera and switches to the first back-facing one found.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    cameraId = id;
                    break;
                }
            }
            // Starts from 1920x1080 (2,073,600 pixels) and keeps any JPEG size with a larger area,
            // ending on the largest; for example 4032x3024 (12,192,768 pixels) replaces it. If the
            // map lists no JPEG sizes, 1920x1080 is used.
            Size size = new Size(1920, 1080);
            StreamConfigurationMap map = manager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map != null && map.getOutputSizes(ImageFormat.JPEG) != null && map.getOutputSizes(ImageFormat.JPEG).length > 0) {
                for (Size s : map.getOutputSizes(ImageFormat.JPEG)) {
                    if (s.getWidth() * s.getHeight() > size.getWidth() * size.getHeight()) {
                        size = s;
                    }
                }
            }
            // Up to two images can be held at once; savePicture runs on the camera thread.
            imageReader = ImageReader.newInstance(size.getWidth(), size.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(this::savePicture, cameraHandler);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    startSession(null);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    UniSdkUtils.e(TAG, "openCamera -> error: " + error);
                    camera.close();
                    cameraDevice = null;
                }
            }, cameraHandler);
        } catch (SecurityException | CameraAccessException e) {
            // A failure is only logged and cameraDevice stays null, so startSession and
            // takePicture then do nothing.
            UniSdkUtils.e(TAG, "openCamera -> e: " + e);
        }
    }

    private void closeCamera() {
        // Closes the session, then the device, reader and any recorder, nulling each so later
        // checks treat them as closed.
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private Surface previewSurface() {
        SurfaceTexture texture = textureView.getSurfaceTexture();
        // Wraps the current texture in a new Surface on each call; null until the TextureView has
        // its texture.
        return texture == null ? null : new Surface(texture);
    }

    /**
     * 建立拍摄会话：预览（画面可用时）加拍照输出；录像时再加录像输出，建好后开始录像
     */
    private void startSession(Surface recorderSurface) {
        // Needs both the open camera and the reader; any earlier session is closed first because a
        // camera device runs one capture session at a time.
        if (cameraDevice == null || imageReader == null) {
            return;
        }
        try {
            if (session != null) {
                session.close();
                session = null;
            }
            Surface preview = previewSurface();
            List<Surface> outputs = new ArrayList<>();
            if (preview != null) {
                outputs.add(preview);
            }
            // The reader is left out while recording, so stills cannot be captured then;
            // takePicture also refuses while recording.
            if (recorderSurface != null) {
                outputs.add(recorderSurface);
            } else {
                outputs.add(imageReader.getSurface());
            }
            cameraDevice.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        // Without a preview or recorder surface no repeating request is set, and
                        // the session only serves still captures.
                        if (preview != null || recorderSurface != null) {
                            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(
                                    recorderSurface != null ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
                            if (preview != null) {
                                builder.addTarget(preview);
                            }
                            if (recorderSurface != null) {
                                builder.addTarget(recorderSurface);
                            }
                            captureSession.setRepeatingRequest(builder.build(), null, cameraHandler);
                        }
                        if (recorderSurface != null) {
                            // The recorder starts only once frames are routed to its surface, on
                            // the UI thread; the check skips it when stopRecording already
                            // released the recorder or it is already running.
                            runOnUiThread(() -> {
                                if (mediaRecorder == null || recording) {
                                    return;
                                }
                                try {
                                    mediaRecorder.start();
                                    recording = true;
                                    catchMediaView.startProgressAnimation();
                                } catch (RuntimeException e) {
                                    UniSdkUtils.e(TAG, "startSession -> e: " + e);
                                }
                            });
                        }
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "startSession -> e: " + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                    UniSdkUtils.e(TAG, "startSession -> configure failed");
                }
            }, cameraHandler);
        } catch (CameraAccessException e) {
            UniSdkUtils.e(TAG, "startSession -> e: " + e);
        }
    }

    private void takePicture() {
        if (session == null || cameraDevice == null || recording) {
            return;
        }
        try {
            // Disables the button until savePicture finishes or the capture request fails.
            catchMediaView.disableCatchMedia();
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // Quality 0 maps to 100; otherwise each step takes 8 off, so 3 gives 76 and 5 gives
            // 60.
            builder.set(CaptureRequest.JPEG_QUALITY, (byte) (quality == 0 ? 100 : 100 - quality * 8));
            session.capture(builder.build(), null, cameraHandler);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "takePicture -> e: " + e);
            catchMediaView.enableCatchMedia();
        }
    }

    private void savePicture(ImageReader reader) {
        String path = null;
        // acquireLatestImage drops older queued images, and try-with-resources closes the image so
        // the reader's two slots free up.
        try (Image image = reader.acquireLatestImage()) {
            if (image != null) {
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                // JPEG data sits in a single plane, so all remaining bytes are the file contents.
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                File file = newFile("IMG_", ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                path = file.getAbsolutePath();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "savePicture -> e: " + e);
        }
        String result = path;
        // Back on the UI thread, a null path re-enables capture and a saved path ends the activity
        // with it.
        runOnUiThread(() -> {
            if (TextUtils.isEmpty(result)) {
                catchMediaView.enableCatchMedia();
            } else {
                finishWithResult(result);
            }
        });
    }

    private void startRecording() {
        if (cameraDevice == null || recording) {
            return;
        }
        try {
            // Audio is added only with microphone permission; source calls come before
            // setOutputFormat and encoder calls after it, the order MediaRecorder requires.
            boolean audio = hasAudioPermission();
            videoPath = newFile("VID_", ".mp4").getAbsolutePath();
            mediaRecorder = new MediaRecorder();
            if (audio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setVideoEncodingBitRate(8 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            // Fixed 1280x720 H.264 at 30 fps with a bit rate of 8 * 1024 * 1024 = 8,388,608 bits
            // per second.
            mediaRecorder.setVideoSize(1280, 720);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            if (videoTimeLimit > 0) {
                mediaRecorder.setMaxDuration((int) videoTimeLimit);
            }
            if (videoSizeLimit > 0) {
                mediaRecorder.setMaxFileSize(videoSizeLimit);
            }
            // When a limit is hit the recorder stops itself, and stopRecording is then run on the
            // UI thread to return the file.
            mediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                        || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    runOnUiThread(this::stopRecording);
                }
            });
            // prepare must come before getSurface; the session rebuilt with that surface starts
            // the recorder from onConfigured.
            mediaRecorder.prepare();
            startSession(mediaRecorder.getSurface());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "startRecording -> e: " + e);
            // On failure the recorder is freed and the current session is left in place, so the
            // preview continues.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
        }
    }

    /**
     * 结束录像并返回文件；录制失败（例如时间过短）时删除文件，回到预览
     */
    private void stopRecording() {
        if (!recording || mediaRecorder == null) {
            // Reached when the press ends before the recorder started: the prepared recorder and
            // its file are dropped and the still session is rebuilt.
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
                new File(videoPath).delete();
                startSession(null);
            }
            return;
        }
        recording = false;
        catchMediaView.cancelProgressAnimation();
        boolean ok = true;
        try {
            // MediaRecorder.stop throws RuntimeException when it has no valid output, and ok then
            // sends the flow to the delete branch.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            UniSdkUtils.e(TAG, "stopRecording -> e: " + e);
            ok = false;
        }
        mediaRecorder.release();
        mediaRecorder = null;
        File file = new File(videoPath);
        if (ok && file.exists()) {
            finishWithResult(videoPath);
        } else {
            file.delete();
            startSession(null);
        }
    }

    /**
     * Returns the path under CATCH_RESULT with RESULT_CODE and closes the screen.
     */
    private void finishWithResult(String path) {
        Intent data = new Intent();
        data.putExtra(CATCH_RESULT, path);
        setResult(RESULT_CODE, data);
        finish();
    }
}
