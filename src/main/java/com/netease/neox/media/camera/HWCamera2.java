/*
 * Implements IHWCamera on the camera2 API, where opening the device and configuring a capture
 * session are both asynchronous and report back on the main looper through callbacks. openCamera
 * sends the open request and holds m_cameraOpenCloseLock until a StateCallback method releases it;
 * startPreview then waits briefly for m_camera and builds a session whose single output is either
 * the bound SurfaceTexture or an ImageReader. ImageReader frames are converted to NV21 into two
 * byte arrays that are swapped under m_sync and read through lockBuffer and unlockBuffer. onStop
 * closes the device while remembering that preview was running, and the next onOpened rebuilds the
 * session.
 */
package com.netease.neox.media.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.netease.neox.media.CodecState;

import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class HWCamera2 extends HWCameraBase implements ImageReader.OnImageAvailableListener {

    private CameraDevice m_camera = null;
    private String m_cameraId = null;
    private CameraCharacteristics m_params = null;
    private int[] m_availablePrevewSizes = null;
    private int[] m_previewSize = null;
    private Surface m_previewSurface = null;
    private ImageReader m_imageReader = null;
    private CameraCaptureSession m_captureSession;
    private CaptureRequest m_previewRequest;
    private CaptureRequest.Builder m_previewRequestBuilder;
    private boolean m_is_preview_started = false;
    private boolean m_is_creating_session = false;
    private boolean m_is_stopped = false;
    private int m_orientation = 0;
    private byte[] m_buffer0 = null;
    private byte[] m_buffer1 = null;
    private final ReentrantLock m_sync = new ReentrantLock();

    /**
     * Held from the open request until onOpened, onDisconnected or onError runs, so closeCamera
     * blocks until a pending open has reported back.
     */
    private Semaphore m_cameraOpenCloseLock = new Semaphore(1);
    /**
     * Shared by onImageAvailable and closeImageReader so the reader is not closed while a frame is
     * being converted.
     */
    private Semaphore m_imageReaderCloseLock = new Semaphore(1);
    private final CameraDevice.StateCallback m_stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.d("nxmedia", "CameraDevice opened");
            try {
                m_cameraOpenCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_camera = camera;
            // Both flags are true only after onStop interrupted a running preview, so a reopen
            // from onResume rebuilds the session, and storing the result in m_is_creating_session
            // lets onConfigured restart the repeating request.
            if (m_is_preview_started && m_is_stopped) {
                m_is_creating_session = createCameraPreviewSession();
                m_is_stopped = false;
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.d("nxmedia", "CameraDevice disconnected");
            try {
                m_cameraOpenCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The device is closed and cleared, so startPreview sees no camera and returns false.
            camera.close();
            m_camera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e("nxmedia", "CameraDevice error: " + Integer.toString(error));
            try {
                m_cameraOpenCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera.close();
            m_camera = null;
        }
    };

    /**
     * Device, session and ImageReader callbacks are all delivered on the main thread through this
     * handler.
     */
    private Handler m_mainLoopHandler = new Handler(Looper.getMainLooper());

    // --- public static methods

    public static int getCameraCount(Activity activity) {
        int ret = 0;
        CameraManager manager = getCameraManager(activity);
        if (manager != null) {
            try {
                ret = manager.getCameraIdList().length;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static int getCameraFacing(Activity activity, int index) {
        CameraManager manager = getCameraManager(activity);
        if (manager != null) {
            try {
                String[] idList = manager.getCameraIdList();
                // Returns 0 when the manager is missing, the index is past the id list or access
                // fails; 0 is also the value of FACING_BACK.
                if (index < idList.length) {
                    String cameraId = idList[index];
                    CameraCharacteristics params = manager.getCameraCharacteristics(cameraId);
                    int ret = params.get(CameraCharacteristics.LENS_FACING);
                    // adapt facing constants
                    switch (ret) {
                        case CameraCharacteristics.LENS_FACING_FRONT:
                            ret = FACING_FRONT;
                            break;
                        case CameraCharacteristics.LENS_FACING_BACK:
                            ret = FACING_BACK;
                            break;
                        case CameraCharacteristics.LENS_FACING_EXTERNAL:
                            ret = FACING_EXTERNAL;
                            break;
                        default:
                            break;
                    }
                    return ret;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    static boolean isFirst = true;
    public static IHWCamera openCamera(Activity activity, int index) {
        CameraManager manager = getCameraManager(activity);
        if (manager == null) {
            return null;
        }
        HWCamera2 camera = new HWCamera2(activity, index);
        // A true result only means the open request was sent; the device itself arrives later in
        // onOpened.
        return camera.openCamera(manager) ? camera : null;
    }

    // --- private methods

    private static CameraManager getCameraManager(Activity activity) {
        return (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    private HWCamera2(Activity activity, int index) {
        super(activity, index);
    }

    private boolean createCameraPreviewSession() {
        // Falls back to the first supported size when setPreviewSize was never called.
        int[] size = getPreviewSize();
        // new ImageReader
        Surface output;
        if (m_previewSurface != null) {
            SurfaceTexture texture = getTexture();
            // The texture's default buffer size is set to the chosen preview size so the frames
            // written into it have that size.
            texture.setDefaultBufferSize(size[0], size[1]);
            output = m_previewSurface;
        } else {
            // Holds one YUV_420_888 image at a time, so each image must be closed in
            // onImageAvailable before the next can be acquired.
            m_imageReader = ImageReader.newInstance(size[0], size[1], ImageFormat.YUV_420_888, 1);
            m_imageReader.setOnImageAvailableListener(this, m_mainLoopHandler);
            output = m_imageReader.getSurface();
        }

        // create session
        try {
            m_previewRequestBuilder = m_camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // Continuous-picture autofocus keeps the preview focusing without separate trigger
            // requests.
            m_previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            m_previewRequestBuilder.addTarget(output);
            m_camera.createCaptureSession(Arrays.asList(output), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // Streaming only starts if m_is_creating_session is still true; stopPreview
                    // clears it, so a stop issued before configuration finishes leaves the new
                    // session idle.
                    boolean start_preview = m_is_creating_session;
                    m_is_creating_session = false;
                    // If the device was closed in the meantime, the session is not stored.
                    if (m_camera != null) {
                        Log.d("nxmedia", "CameraCaptureSession configured");
                        m_captureSession = cameraCaptureSession;
                        if (start_preview) {
                            try {
                                m_previewRequest = m_previewRequestBuilder.build();
                                m_captureSession.setRepeatingRequest(m_previewRequest, null, null);
                                m_is_preview_started = true;
                            } catch (CameraAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    Log.e("nxmedia", "CameraCaptureSession config failed");
                    m_is_creating_session = false;
                }
            }, m_mainLoopHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean openCamera(CameraManager manager) {
        try {
            // The index is the one passed to the constructor through the base class.
            m_cameraId = manager.getCameraIdList()[getIndex()];
            m_params = manager.getCameraCharacteristics(m_cameraId);
            m_orientation = m_params.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.e("nxmedia", "Camera permission is not granted!");
                return false;
            }
            // Waits up to 2.5 seconds for a previous open to report back; the RuntimeException is
            // not caught below and reaches the caller.
            if (!m_cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            try {
                manager.openCamera(m_cameraId, m_stateCallback, m_mainLoopHandler);
            } catch (CameraAccessException e) {
                // Released here because no state callback will run to release it when openCamera
                // throws.
                m_cameraOpenCloseLock.release();
                throw e;
            }
            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    // --- public methods

    @Override
    public void stopPreview() {
        // Closing the session also ends its repeating request.
        if (m_captureSession != null) {
            m_captureSession.close();
            m_captureSession = null;
        }
        closeImageReader();

        // All flags are reset and the frame arrays dropped, so the first frame of a later session
        // allocates arrays at its own size.
        m_is_creating_session = false;
        m_is_preview_started = false;
        m_is_stopped = false;
        m_buffer1 = null;
        m_buffer0 = null;
    }

    private void closeImageReader() {
        try {
            // Blocks until any onImageAvailable already converting a frame has finished.
            m_imageReaderCloseLock.acquire();
            if (m_imageReader != null) {
                m_imageReader.close();
                m_imageReader = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                m_imageReaderCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closeCamera() {
        try {
            // Blocks until a pending open has released the semaphore through a state callback.
            m_cameraOpenCloseLock.acquire();
            if (m_camera != null) {
                m_camera.close();
                m_camera = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                m_cameraOpenCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean bindTexture(int textureId) {
        // A non-positive id binds nothing and still returns true, which leaves the ImageReader
        // output for createCameraPreviewSession.
        if (textureId > 0) {
            if (super.bindTexture(textureId)) {
                m_previewSurface = new Surface(getTexture());
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        // The session and reader go first, then the surface and texture they write into, and the
        // device last.
        stopPreview();
        if (m_previewSurface != null) {
            try {
                m_previewSurface.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_previewSurface = null;
        }
        destroyTexture();

        // close all
        closeCamera();
    }

    @Override
    public boolean startPreview() {
        // wait briefly for the camera device to be opened
        int tryCount = 0;
        // Checks at most six times, 10 ms apart, giving up after about 60 ms; when called on the
        // main thread onOpened cannot run during this wait, because its callback is posted to the
        // main looper.
        while (m_camera == null && tryCount <= 5) {
            tryCount += 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        if (m_camera == null) {
            return false;
        }

        // True here only means the session request was made; streaming starts later in
        // onConfigured.
        m_is_creating_session = createCameraPreviewSession();
        return m_is_creating_session;
    }

    @Override
    public int[] getSupportedPreviewSizes() {
        // The list is cached after it is first built, while a missing configuration map returns
        // {0, 0} without caching.
        if (m_availablePrevewSizes == null) {
            StreamConfigurationMap map = m_params.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            if (map == null) {
                return new int[]{0, 0};
            } else {
                // Sizes are those reported for SurfaceTexture outputs, flattened into width,
                // height pairs.
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                m_availablePrevewSizes = new int[sizes.length * 2];
                for (int i = 0; i < sizes.length; ++i) {
                    m_availablePrevewSizes[i * 2] = sizes[i].getWidth();
                    m_availablePrevewSizes[i * 2 + 1] = sizes[i].getHeight();
                }
            }
        }
        return m_availablePrevewSizes;
    }

    @Override
    public boolean setPreviewSize(int width, int height) {
        int[] previewSizes = getSupportedPreviewSizes();
        for (int i = 0; i < previewSizes.length / 2; ++i) {
            if (width == previewSizes[i * 2] && height == previewSizes[i * 2 + 1]) {
                // The stored size is read by the next createCameraPreviewSession, and a session
                // already running keeps its old size.
                if (m_previewSize == null) {
                    m_previewSize = new int[]{width, height};
                } else {
                    m_previewSize[0] = width;
                    m_previewSize[1] = height;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int[] getPreviewSize() {
        if (m_previewSize == null) {
            int[] sizes = getSupportedPreviewSizes();
            m_previewSize = new int[]{sizes[0], sizes[1]};
        }
        return m_previewSize;
    }

    @Override
    public void onStop() {
        if (m_camera != null) {
            if (m_is_preview_started) {
                // stopPreview clears both flags, so they are set again afterwards to make onOpened
                // rebuild the session after onResume.
                stopPreview();
                m_is_stopped = true;
                m_is_preview_started = true;
            }
            closeCamera();
        }
    }

    @Override
    public void onResume() {
        // Every resume sends a new open request; streaming only restarts if onStop had recorded a
        // running preview.
        openCamera(getCameraManager(getActivity()));
    }

    @Override
    public int getFacing() {
        int ret = m_params.get(CameraCharacteristics.LENS_FACING);
        // adapt facing constants
        switch (ret) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                ret = FACING_FRONT;
                break;
            case CameraCharacteristics.LENS_FACING_BACK:
                ret = FACING_BACK;
                break;
            case CameraCharacteristics.LENS_FACING_EXTERNAL:
                ret = FACING_EXTERNAL;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    int getSensorOrientation() {
        return m_orientation;
    }

    @Override
    public byte[] lockBuffer() {
        // On a non-null result the lock stays held until unlockBuffer; on null it is released here
        // and unlockBuffer must not be called.
        m_sync.lock();
        if (m_buffer0 != null) {
            return m_buffer0;
        } else {
            m_sync.unlock();
            return m_buffer0;
        }
    }

    @Override
    public void unlockBuffer() {
        m_sync.unlock();
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        boolean swap_bufffer = false;
        try {
            m_imageReaderCloseLock.acquire();
            Image image = imageReader.acquireNextImage();
            if (m_buffer0 == null) {
                // NV21 takes 1.5 bytes per pixel, e.g. 640x480 gives 460800 bytes. The first frame
                // allocates both arrays and writes straight into m_buffer0, so it is readable
                // without a swap.
                m_buffer0 = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                m_buffer1 = new byte[image.getWidth() * image.getHeight() * 3 / 2];
                CodecState.convertYUV420ToNV21(image, m_buffer0);
            } else {
                // Later frames are written into m_buffer1, which lockBuffer never returns, so the
                // conversion runs outside m_sync.
                CodecState.convertYUV420ToNV21(image, m_buffer1);
                swap_bufffer = true;
            }
            image.close();
            previewReady();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            try {
                m_imageReaderCloseLock.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // swap buffer
        if (swap_bufffer) {
            // Swapping under m_sync means a reader holding lockBuffer keeps its array until
            // unlockBuffer, while the newest frame becomes m_buffer0.
            m_sync.lock();
            byte[] tmp = m_buffer1;
            m_buffer1 = m_buffer0;
            m_buffer0 = tmp;
            m_sync.unlock();
        }
    }
}
