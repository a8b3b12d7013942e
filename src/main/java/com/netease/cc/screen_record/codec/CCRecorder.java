/*
 * Records the device screen, or a GL texture supplied by the caller, into a movie file through a
 * single shared ScreenRecorder. Callers set up size and quality, audio, watermarks, the LUT and
 * the record rectangle, then call startRecord. For screen capture, startRecord either reuses a
 * saved permission intent or asks the user through startActivityForResult. onActivityResult then
 * gets a MediaProjection directly, or starts ScreenCaptureService and begins capture from its
 * callbacks. startCapture builds the encode configs from the current fields, creates the recorder,
 * pushes the per-recording settings into it and starts it. stopRecord resets texture state and
 * releases the offscreen EGL context and the service.
 */
package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.netease.cc.screen_record.codec.log.CCLog;
import com.netease.cc.screen_record.codec.log.LogManager;
import com.netease.cc.screen_record.codec.log.LogUtil;
import com.netease.cc.screen_record.codec.screencapture.EglContextWrapper;
import com.netease.cc.screen_record.codec.screencapture.GameTextureRotationHelper;
import com.netease.cc.screen_record.codec.screencapture.OpenGlUtils;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.screen_record.codec.screencapture.WaterMarkData;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton obtained through SharedCCRecorder, so all settings and recording state
 * persist between recordings.
 */
public class CCRecorder {
    private static final String TAG = "[CCR]";

    /**
     * Quality levels accepted by setQuality, which maps each one to a preset of size, fps and
     * bitrate.
     */
    public static final int CCVIDEO_QUALITY_LOW = 0;
    public static final int CCVIDEO_QUALITY_MEDIUM = 1;
    public static final int CCVIDEO_QUALITY_HIGH = 2;
    public static final int CCVIDEO_QUALITY_SUPER = 3;

    /**
     * Audio source value for setAudioSource; this class only stores it and returns it from
     * getAudioSource.
     */
    public static final int CCVIDEO_AUDIO_SRC_MIC = 1;

    private static int VERSION = 20000;
    private static int ORIGINVERSION = 10032;  //ccrecorder原始版本号
    /**
     * Pre-incremented for every permission request, so onActivityResult accepts only the most
     * recent request code and rejects results from older requests with -3.
     */
    private static int MEDIA_PRJ_REQUEST_CODE = 10665;

    /**
     * Static and overwritten on every SharedCCRecorder call; startRecord refuses to run (error -8)
     * when it is empty.
     */
    private static String mGameId;

    private boolean mEnableAudioPlaybackCapture = false;
    private boolean mEnableRecordAudio = false;
    /**
     * Static and created once by initGameVoice; the same buffer is handed to each new recorder
     * while mUseGameVoice is set.
     */
    private static GameVoiceBuffer mGameVoiceBuffer;

    private boolean mEnableDrawWaterMark = true;
    private boolean mEnableDrawCCWaterMark = true;
    /**
     * Set only by the five-argument setExternalWaterMarkBitmap and passed to the recorder as it
     * stands, null included.
     */
    private WaterMarkInfo.LOCATION_BASE mExternalWaterMarkLB;
    /**
     * Real display size, read in startRecord for texture mode or in onActivityResult, and passed
     * to the recorder alongside the encode config.
     */
    private int dm_width;
    private int dm_height;

    private int mAudioSource;
    private int mQuality;
    /**
     * Output settings used when setQuality is never called; setQuality overwrites width, height,
     * fps and bitrate together.
     */
    private int mWidth = 1280;
    private int mHeight = 720;
    private int mFps = 25;
    private int mBitrate = 2500000;
    /**
     * Key-frame interval copied into each VideoEncodeConfig by createVideoConfig.
     */
    private float iFrameInterval = 1;

    private String mMoviePath;

    private IRecordCallback mRecordCallback = null;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection = null;
    private ScreenRecorder mRecorderInstance = null;
    private Bitmap mWaterMarkBitmap = null;
    private Bitmap mExternalWaterMarkBitmap = null;
    /**
     * -1 offsets are what the two-argument setExternalWaterMarkBitmap stores; only the
     * five-argument overload sets real offsets.
     */
    private int mExternalWaterOffsetLTX = -1;
    private int mExternalWaterOffsetLTY = -1;
    /**
     * 0 means startCapture takes the width from the external bitmap itself.
     */
    private int mExternalWaterWidth = 0;
    /**
     * Encoded image bytes for the built-in watermark; they are decoded into mWaterMarkBitmap again
     * at every startCapture.
     */
    private byte[] mWaterMarkByteArray = null;
    private boolean mUseGameVoice = false;
    /**
     * Input audio format recorded by initGameVoice; createAudioConfig uses it only while
     * mUseGameVoice is true.
     */
    private int mSampleRate = 44100;
    private int mChannels = 1;

    /**
     * Saved result intent of the permission dialog, kept only when newPermissionPolicy is on, so
     * later startRecord calls can skip the dialog.
     */
    private static Intent screenshotPermission;
    private static boolean newPermissionPolicy;

    /**
     * Normalized record area with its origin at the top, built by SetRecordRect; null means no
     * record rectangle is passed to the recorder.
     */
    private RectF screenRect = null;

    private ScreenCaptureService mService;
    private boolean mBound = false;
    /**
     * Non-null only while the service path is in use; releaseService relies on it to know whether
     * there is anything to unbind.
     */
    private Context mServiceContext = null;
    /**
     * Target SDK of the calling app, saved by startRecord and used by onActivityResult to choose
     * between the service path and the direct projection path.
     */
    private int targetSDKVer = 0;
    private JSONObject jConfig = null;
    private Bitmap mLutBitmap = null;
    private int mLutLevel;
    private boolean mIsLut = false;
    /**
     * Tracks pause state so that repeated pause or resume requests reach the recorder only once.
     */
    private AtomicBoolean mPauseRecording = new AtomicBoolean(false);

    /**
     * Texture mode flag, set by setParameter 256 or 258; it makes startRecord skip the projection,
     * and stopRecord clears it.
     */
    private boolean mIsExtTexId = false;
    private int mExtTexId = -1;
    private EGLContext mSharedContext = null;

    private EglContextWrapper mEglContext = null;

    /**
     * Staging buffer for RGBA uploads in setParameter 257; reused while the incoming array length
     * stays equal to preRGBABufferSize.
     */
    private ByteBuffer byteBuffer = null;
    private int preRGBABufferSize = 0;

    private final int CENTER_DISPLAY = 1;
    private final int DEFAULT_DISPLAY = 0;
    /**
     * Passed unchanged to each new ScreenRecorder; setDisplayOption replaces it.
     */
    private int mDisplayOption = DEFAULT_DISPLAY;

    /**
     * Messages for notifyError; codes without an entry, such as -7, reach the callback with a null
     * message.
     */
    private static Map<Integer, String> code_2_tip = new HashMap<>();

    //config error code
    static {
        code_2_tip.put(-1, "Cannot Get Screen Projection Permission");
        code_2_tip.put(-2, "Cannot Get Screen Projection");
        code_2_tip.put(-3, "Invalid Screen Record Params");
        code_2_tip.put(-4, "Please Init CCRecorder First");
        code_2_tip.put(-5, "Please Stop CCRecorder First");
        code_2_tip.put(-8, "Please Set GameID First");
    }

    private CCRecorder() {
        // The built-in watermark bytes are decoded once here; setLogoByteArray can replace them
        // later.
        mWaterMarkByteArray = Base64.decode(WaterMarkData.base64WaterMarkString, Base64.DEFAULT);

        // Config file settings are loaded once, when the singleton is first created.
        ConfigHelper.readConfigFile();
    }

    public void setLogoByteArray(String base64WatermarkString) {
        mWaterMarkByteArray = Base64.decode(base64WatermarkString, Base64.DEFAULT);
    }

    public void setGameId(String gameid) {
        mGameId = gameid;
    }

    /**
     * Stores the game id on every call, even when an existing instance is returned or when null is
     * returned.
     */
    public static CCRecorder SharedCCRecorder(String gameid) {
        mGameId = gameid;

        // MediaProjection exists only from API 21, so older devices get null and cannot record.
        if (getAndroidSDKVersion() < 21) {
            return null;
        }

        if (_instance == null) {
            _instance = new CCRecorder();
        }
        return _instance;
    }


    private static CCRecorder _instance;

    /**
     * Chooses one of three paths: texture capture right away, capture from a saved permission
     * intent, or a new permission request whose answer arrives in onActivityResult.
     */
    public void startRecord(Activity mActivity) {

        // Saved here because onActivityResult decides on the service path from it.
        targetSDKVer = mActivity.getApplicationInfo().targetSdkVersion;

        if (mGameId.equals("")) {
            CCLog.e(TAG, "Game Id is INVALID, Stop Record");
            notifyError(-8);
            return;
        }

        CCLog.d(TAG, "start record " + newPermissionPolicy + " " + screenshotPermission + " " + targetSDKVer + " version [sr-2.0.0.218 v-2.0.0.218]");

        // Texture mode needs no projection, so the display metrics that onActivityResult would
        // normally read are taken here.
        if (mIsExtTexId) {
            DisplayMetrics dm = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            dm_width = dm.widthPixels;
            dm_height = dm.heightPixels;
            CCLog.d(TAG, "start record game texture.");
            startCapture(false);
        } else {
            if (hasProjectionPermission()) {
                CCLog.d(TAG, "hasProjectionPermission.");
                // Any earlier projection is stopped before a new one is made from the saved
                // intent.
                if (mMediaProjection != null) {
                    mMediaProjection.stop();
                    mMediaProjection = null;
                }
                try {
                    // A clone is passed, so the saved intent is not handed to the system and
                    // remains available for the next recording.
                    mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) screenshotPermission.clone());
                    if (mMediaProjection != null) {
                        startCapture(true);
                        return;
                    }
                    // no projection from the saved permission, ask the user again
                    CCLog.e(TAG, "[Error] can not get projection");
                } catch (Exception e) {
                    CCLog.e(TAG, e.toString());
                    // -7 has no entry in code_2_tip, so the callback receives a null message.
                    notifyError(-7);
                    return;
                }
            }

            // Reached when there is no saved permission or the saved one produced no projection.
            CCLog.d(TAG, "startActivityForResult.");
            mMediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mActivity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), ++MEDIA_PRJ_REQUEST_CODE);
        }
    }

    /**
     * Returns -3 for a stale request code, -2 when the user refused, 0 when capture was handed to
     * the service, otherwise the result of startCapture.
     */
    public int onActivityResult(Activity mActivity, int requestCode, int resultCode, Intent data) {
        CCLog.d(TAG, "onActivityResult. requestCode: " + requestCode + " resultCode: " + resultCode);

        if (requestCode != MEDIA_PRJ_REQUEST_CODE) {
            CCLog.e(TAG, "REQUEST CODE NOT EQUAL " + requestCode + " != " + MEDIA_PRJ_REQUEST_CODE);
            return -3;
        }

        if (resultCode != Activity.RESULT_OK) {
            CCLog.e(TAG, "notify ERROR_PERMISSION_REJECT.");
            notifyError(-1);
            // Dropping the saved intent makes the next startRecord show the permission dialog
            // again.
            screenshotPermission = null;
            return -2;
        }

        if (newPermissionPolicy) {
            screenshotPermission = (Intent) data.clone();
        }

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        dm_width = dm.widthPixels;
        dm_height = dm.heightPixels;

        // For example, an app targeting 29 on a device running 29 takes the service path, while an
        // app targeting 28 gets the projection directly in the else branch.
        if (targetSDKVer > 28 && Build.VERSION.SDK_INT > 27) {

            mServiceContext = mActivity.getApplicationContext();
            Intent serviceIntent = new Intent(mServiceContext, ScreenCaptureService.class);
            // Binding uses the intent before the extras are added; the started service receives
            // the intent that carries the result code and data.
            mServiceContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

            serviceIntent.putExtra("code", resultCode);
            serviceIntent.putExtra("data", data);
            mServiceContext.startForegroundService(serviceIntent);
        } else {
            mMediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);

            return startCapture(true);
        }

        // 0 here only means the request was handed off; capture begins later, from the service
        // callbacks.
        return 0;
    }

    /**
     * Once bound, capture can start both from the connection and from the service's onStartCommand
     * callback; each path goes through startCaptureOnGetProjection.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            ScreenCaptureService.LocalBinder mLocalBinder = (ScreenCaptureService.LocalBinder) binder;
            mService = mLocalBinder.getService();
            mBound = true;
            // The callback lets a later onStartCommand of the service start capture with its
            // projection as well.
            mService.setCallback(new ScreenCaptureService.ServiceCallback() {
                @Override
                public void onStartCommand() {
                    CCLog.d(TAG, "onstart cb");
                    startCaptureOnGetProjection();
                }
            });

            CCLog.d(TAG, "onServiceConnected " + mMediaProjection);

            startCaptureOnGetProjection();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            CCLog.d(TAG, "onServiceDisconnected " + mMediaProjection);
            mBound = false;
        }
    };


    /**
     * requestProjection is false in texture mode, where a null projection is allowed.
     */
    private int startCapture(boolean requestProjection) {
        if (requestProjection && mMediaProjection == null) {
            CCLog.e(TAG, "media projection is null");
            notifyError(-2);
            return -1;
        } else {
            CCLog.d(TAG, String.format("start Capture audio(%b) game_voice(%b)", mEnableRecordAudio, mUseGameVoice));

            //when record again, need regenerate
            mWaterMarkBitmap = null;

            VideoEncodeConfig video = createVideoConfig();
            // Audio is configured only when enableRecordAudio(true) was called; otherwise null is
            // passed to the recorder.
            AudioEncodeConfig audio = mEnableRecordAudio ? createAudioConfig() : null;
            if (video == null) {
                if (requestProjection)
                    mMediaProjection.stop();
                notifyError(-3);
                return -3;
            }

            // The recorder receives the display size and the output size (inside the video config)
            // separately, together with the current rect, LUT and texture-mode flags.
            mRecorderInstance = newRecorder(dm_width, dm_height, mDisplayOption, mMediaProjection,
                    video, audio, mMoviePath, jConfig, mIsLut, mIsExtTexId);
            if (mRecorderInstance == null) {
                CCLog.e(TAG, "None recorder instance.");
                return -1;
            }

            // Playback capture, the texture source, game voice, the LUT and the watermarks are all
            // set on the recorder before start().
            mRecorderInstance.enableAudioPlaybackCapture(mEnableAudioPlaybackCapture);

            if (mIsExtTexId) {
                mRecorderInstance.setContextAndTexId(mSharedContext, mExtTexId);
            }

            if (mUseGameVoice) {
                mRecorderInstance.setGameVoiceBuffer(mGameVoiceBuffer);
            } else {
                mRecorderInstance.setGameVoiceBuffer(null);
            }

            mRecorderInstance.setLut(mLutBitmap, mLutLevel);

            if (mEnableDrawWaterMark) {
                try {
                    // The built-in watermark needs both watermark switches on and non-empty image
                    // bytes.
                    if (mWaterMarkByteArray != null && mWaterMarkByteArray.length > 0
                            && mEnableDrawCCWaterMark) {
                        mWaterMarkBitmap = BitmapFactory.decodeByteArray(mWaterMarkByteArray,
                                0, mWaterMarkByteArray.length);
                    }
                    if (mWaterMarkBitmap != null) {
                        mRecorderInstance.setWaterMark(mWaterMarkBitmap, mWaterMarkBitmap.getWidth());
                    }
                    if (mExternalWaterMarkBitmap != null) {
                        // A width of 0 falls back to the bitmap's own pixel width.
                        if (mExternalWaterWidth == 0) {
                            mExternalWaterWidth = mExternalWaterMarkBitmap.getWidth();
                        }

                        mRecorderInstance.setExternalWaterMark(mExternalWaterMarkBitmap, mExternalWaterWidth,
                                mExternalWaterOffsetLTX, mExternalWaterOffsetLTY, mExternalWaterMarkLB);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            if (mRecorderInstance != null) {
                mRecorderInstance.start();
                return 0;
            } else {
                notifyError(-4);
                return -4;
            }
        }
    }

    /**
     * Returns 0 if a recorder was running, -1 otherwise; either way the EGL context, the service
     * and the texture state are released.
     */
    public int stopRecord() {
        CCLog.d(TAG, "stop record " + newPermissionPolicy + " " + screenshotPermission);
        // Only the LUT flag is reset; the LUT bitmap and level are kept and are still passed to
        // the next recorder through setLut.
        mIsLut = false; //reset lut
        mSharedContext = null;

        mExtTexId = -1;
        mIsExtTexId = false;
        if (mGameVoiceBuffer != null) {
            mGameVoiceBuffer.release();
        }

        // Cleared so the next recording starts unpaused.
        mPauseRecording.set(false);

        if (mRecorderInstance != null) {
            // The recorder is quit before the EGL context it may share and the service that owns
            // the projection are released.
            mRecorderInstance.quit();
            releaseEgl();
            releaseService();
            mRecorderInstance = null;
            return 0;
        } else {
            releaseEgl();
            releaseService();
            return -1;
        }
    }

    private void releaseService() {
        if (mServiceContext != null) {
            mServiceContext.unbindService(connection);
            mBound = false;
            // A saved permission is reused by the next startRecord, which needs the service in the
            // foreground.
            if (!hasProjectionPermission()) {
                mServiceContext.stopService(new Intent(mServiceContext, ScreenCaptureService.class));
            }
            mServiceContext = null;
        }
    }

    /**
     * Returns -1 when nothing is recording; a request matching the current state does nothing and
     * still returns 0.
     */
    public int pauseRecord(boolean isPause) {
        if (mRecorderInstance == null || !mRecorderInstance.isRecording()) {
            return -1;
        }

        if (isPause && !mPauseRecording.get()) {
            CCLog.i(TAG, "Pause record.");
            mRecorderInstance.pause();
            mPauseRecording.set(true);
        } else if (!isPause && mPauseRecording.get()) {
            CCLog.i(TAG, "Resume record.");
            mRecorderInstance.resume();
            mPauseRecording.set(false);
        }

        return 0;
    }

    public boolean isRecording() {
        if (mRecorderInstance == null) {
            return false;
        }
        return mRecorderInstance.isRecording();
    }


    /**
     * Sample rate and channel count are stored even when init fails, but game voice is enabled
     * only when init returns 0.
     */
    public int initGameVoice(int sampleRate, int channel, int bitDepth, int volume, int buffSizeByte) {
        CCLog.d(TAG, "initGameVoice");

        if (mGameVoiceBuffer == null) {
            mGameVoiceBuffer = new GameVoiceBuffer();
        }

        int retCode = mGameVoiceBuffer.init(sampleRate, channel, bitDepth, buffSizeByte, 0);
        if (retCode == 0) {
            mUseGameVoice = true;
        }

        mSampleRate = sampleRate;
        mChannels = channel;

        return retCode;
    }

    public void unInitGameVoice() {
        CCLog.d(TAG, "unInitGameVoice");
        // Only the flag is cleared; the buffer is kept, so the next recording just stops using it.
        mUseGameVoice = false;
    }

    public int pushGameVoiceData(byte[] data, int length) {
        // -100 means there is no buffer yet; -101 means pushing the data threw an exception.
        int retCode = -100;

        try {
            if (mGameVoiceBuffer != null) {
                retCode = mGameVoiceBuffer.pushGameVoiceBufferData(data, length);
            } else {
                CCLog.e(TAG, "==========game voice buffer null=======");
            }

        } catch (Exception e) {
            e.printStackTrace();
            retCode = -101;
        }

        return retCode;
    }

    public void setGameVoicePollRate(int pollRate) {
        if (mGameVoiceBuffer != null)
            mGameVoiceBuffer.setGameVoicePollRate(pollRate);
    }

    public void enableDebugVoice(boolean isDebug, String fileDir, String fileName) {
        if (mGameVoiceBuffer != null)
            mGameVoiceBuffer.enableDebug(isDebug, fileDir, fileName);
    }

    public void enableRecordAudio(boolean enable) {
        this.mEnableRecordAudio = enable;
    }

    public void enableAudioPlaybackCapture(boolean enable) {
        this.mEnableAudioPlaybackCapture = enable;
    }

    /**
     * Master switch checked by startCapture for both the built-in and the external watermark.
     */
    public void enabeDrawWaterMark(boolean enable) {
        this.mEnableDrawWaterMark = enable;
    }

    public void enableDrawCCWaterMark(boolean enable) {
        this.mEnableDrawCCWaterMark = enable;
    }

    /**
     * An empty string, null or invalid JSON leaves no config; a valid object is handed to the next
     * recorder created.
     */
    public void configRecorderSettings(String strConfig) {
        if (strConfig == null || strConfig.equals("")) {
            CCLog.e(TAG, "recorder setting is null.");
            jConfig = null;
            return;
        }
        try {
            jConfig = new JSONObject(strConfig);
        } catch (JSONException e) {
            jConfig = null;
            e.printStackTrace();
        }
    }

    // create screen recorder
    private ScreenRecorder newRecorder(int w, int h, int displayOption, MediaProjection mp, VideoEncodeConfig video,
                                       AudioEncodeConfig audio, String moviePath, JSONObject jConfig,
                                       boolean isLut, boolean isExtTex) {
        // The record rectangle is read from the field at this point, so later changes go through
        // setRecordRect on the running recorder.
        ScreenRecorder r = new ScreenRecorder(video, audio, w, h, displayOption, screenRect, mp,
                moviePath, jConfig, isLut, mIsExtTexId);
        r.setCallback(new ScreenRecorder.Callback() {
            // Kept per recorder, so each recording measures from its own first frame.
            long startTime = 0;

            @Override
            public void onStart() {
                CCLog.d(TAG, "onStart");
                if (mRecordCallback != null) {
                    mRecordCallback.onStart();
                }
            }

            @Override
            public void onStop(Throwable error) {
                CCLog.d(TAG, "onStop " + (error != null ? error.toString() : ""));
                if (mRecordCallback != null) {
                    if (error == null) {
                        mRecordCallback.onStop();
                    } else {
                        mRecordCallback.onError(-6, error.toString());
                    }
                }
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                // The first timestamp becomes the base; for example 5,000,000 µs after a base of
                // 1,000,000 µs gives (5,000,000 - 1,000,000) / 1000 = 4000 ms.
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
                long time = (presentationTimeUs - startTime) / 1000;
            }

            @Override
            public void onEvent(int eventId, JSONObject jParam) {
                if (mRecordCallback != null) {
                    mRecordCallback.onEvent(eventId, jParam);
                }
            }
        });
        return r;
    }

    public void SetRecordCallBack(IRecordCallback mRecordCallback) {
        this.mRecordCallback = mRecordCallback;
    }


    //从UP坐标系转换成图片的坐标系，高度从顶部算起
    public void SetRecordRect(RectF mRecRect) {
        if (mRecRect != null) {
            screenRect = new RectF(mRecRect); //深拷贝对象
            // The input is normalized with y measured upward; for example top 0.2 and bottom 0.5
            // (height 0.3) become top 1 - 0.2 - 0.3 = 0.5 and bottom 0.8, while left and right are
            // copied.
            screenRect.top = 1 - mRecRect.top - mRecRect.height();
            screenRect.bottom = screenRect.top + mRecRect.height();
            CCLog.d(TAG, "SetRecordRect " + screenRect + mRecRect);
        } else {
            screenRect = null;
        }
        // A running recorder gets the new rectangle at once; otherwise it is applied when the next
        // recorder is created.
        if (mRecorderInstance != null) {
            mRecorderInstance.setRecordRect(screenRect);
        }
    }

    // 添加外部水印
    public void setExternalWaterMark(String jsonParam) {
        // Expects the keys waterImage (a file path) and waterImageWidth; an empty string clears
        // the external watermark, and the offsets are left unchanged.
        if (jsonParam == "" || jsonParam.isEmpty()) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        } else {
            try {
                JSONObject jConfig = new JSONObject(jsonParam);
                String imagePath = jConfig.getString("waterImage");
                int waterWidth = jConfig.getInt("waterImageWidth");
                // decodeFile returns null for an unreadable file, which leaves no external
                // watermark.
                mExternalWaterMarkBitmap = BitmapFactory.decodeFile(imagePath);
                mExternalWaterWidth = waterWidth;

            } catch (Exception e) {
                // On a parse or missing-key error the previous external watermark is kept.
                CCLog.e(TAG, "===========set external watermark exception==========");
                e.printStackTrace();
            }
        }
    }

    public void setDisplayOption(int displayOption) {
        mDisplayOption = displayOption;
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width) {
        // A negative width clears the watermark; a width of 0 keeps the bitmap and later falls
        // back to its pixel width.
        if (bitmap == null || width < 0) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        } else {
            mExternalWaterMarkBitmap = bitmap;
            mExternalWaterWidth = width;
            // Offsets are reset to -1, but the location base from an earlier five-argument call is
            // kept.
            mExternalWaterOffsetLTX = -1;
            mExternalWaterOffsetLTY = -1;
        }
    }

    public void setExternalWaterMarkBitmap(Bitmap bitmap, int width, int mWaterOffsetLTX, int mWaterOffsetLTY, int mLocationBase) {
        if (bitmap == null || width < 0) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        } else {
            mExternalWaterMarkBitmap = bitmap;
            mExternalWaterWidth = width;
            mExternalWaterOffsetLTX = mWaterOffsetLTX;
            mExternalWaterOffsetLTY = mWaterOffsetLTY;

            // Codes 1 to 4 select a corner; 0 and any other value select NONE.
            switch (mLocationBase) {
                case 1:
                    mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.LEFT_BOTTOM;
                    break;
                case 2:
                    mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.LEFT_TOP;
                    break;
                case 3:
                    mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.RIGHT_TOP;
                    break;
                case 4:
                    mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.RIGHT_BOTTOM;
                    break;
                case 0:
                default:
                    mExternalWaterMarkLB = WaterMarkInfo.LOCATION_BASE.NONE;
                    break;
            }
        }
    }

    // 添加Lut滤镜
    public void setLut(Bitmap bitmap, int lutLevel) {
        // A null bitmap clears the LUT image but leaves mIsLut as it is; a bitmap turns the LUT on
        // for the next recorder.
        if (bitmap == null) {
            mLutBitmap = null;
        } else {
            mIsLut = true;
            mLutBitmap = bitmap;
            mLutLevel = lutLevel;
        }
    }

    public static int getAndroidSDKVersion() {
        int version;
        try {
            // Parses the string form of the SDK level; -1 is returned if it is not a number.
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            version = -1;
        }
        return version;
    }

    //create VideoEncodeConfig
    private VideoEncodeConfig createVideoConfig() {
        // Always returns a new H.264 config from the current size, bitrate, fps and key-frame
        // interval, with a fixed encoder name.
        final String mimetype = "video/avc";

        String codecName = "OMX.qcom.video.encoder.avc";

        return new VideoEncodeConfig(mWidth, mHeight, mBitrate,
                mFps, iFrameInterval, codecName, mimetype, null);
    }

    //create AudioEncodeConfig
    private AudioEncodeConfig createAudioConfig() {

        // Microphone-style input defaults to 44100 Hz mono; game voice replaces these with the
        // rate and channels from initGameVoice.
        int inSampleRate = 44100;    // 输入数据sample rate
        int inChannelCount = 1;      // 输入数据channel数
        if (mUseGameVoice) {
            inSampleRate = mSampleRate;
            inChannelCount = mChannels;
        }
        int samplesPerFrame = 1;

        final String mimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        final String codecName = "OMX.google.aac.encoder";
        // AAC output at 64 kbps in every case.
        final int bitrate = 64000;

        return new AudioEncodeConfig(codecName, mimeType, bitrate, inSampleRate, inChannelCount, samplesPerFrame, mUseGameVoice);
    }

    public int getAudioSource() {
        return mAudioSource;
    }

    public void setAudioSource(int audioSource) {
        mAudioSource = audioSource;
    }

    public String getMoviePath() {
        return mMoviePath;
    }

    public void setMoviePath(String moviePath) {
        mMoviePath = moviePath;
    }

    public int getQuanlity() {
        return mQuality;
    }

    public void setQuality(int quality) {
        // The value is stored even if it is not one of the four levels; then the size, fps and
        // bitrate are left unchanged. For example, MEDIUM gives 720x640 at 20 fps and 1.2 Mbps.
        mQuality = quality;

        switch (quality) {
            case CCVIDEO_QUALITY_LOW: {
                setWdith(640);
                setHeight(360);
                setFps(20);
                setBitrate(800000);
                break;
            }
            case CCVIDEO_QUALITY_MEDIUM: {
                setWdith(720);
                setHeight(640);
                setFps(20);
                setBitrate(1200000);
                break;
            }
            case CCVIDEO_QUALITY_HIGH: {
                setWdith(960);
                setHeight(540);
                setFps(25);
                setBitrate(1500000);
                break;
            }
            case CCVIDEO_QUALITY_SUPER: {
                setWdith(1280);
                setHeight(720);
                setFps(30);
                setBitrate(2000000);
                break;
            }
        }
    }

    public int getWdith() {
        return mWidth;
    }

    public void setWdith(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * File logging is installed only when enable is true and the local log config flag is off;
     * calling with false changes nothing.
     */
    public void enableLog(boolean enable, String logDir) {
        if (enable) {
            if (!ConfigHelper.getLocalLogConfigEnable()) {
                LogManager.getInstance().init(logDir, 0);
                CCLog.setRecorderUtil(new RecorderUtil() {
                    @Override
                    public void logv(String tag, String content) {
                        LogUtil.v(tag, content);
                    }

                    @Override
                    public void logd(String tag, String content) {
                        LogUtil.d(tag, content);
                    }

                    @Override
                    public void logi(String tag, String content) {
                        LogUtil.i(tag, content);
                    }

                    @Override
                    public void logw(String tag, String content) {
                        LogUtil.w(tag, content);
                    }

                    @Override
                    public void loge(String tag, String content) {
                        LogUtil.e(tag, content);
                    }
                });
            }
        }
    }

    /**
     * Levels 0 to 4 map to verbose, debug, info, warn and error; any other level is logged as
     * debug.
     */
    public static void log2File(String tag, int logLevel, String log) {
        if (logLevel == 0) {
            CCLog.v(tag, log);
        } else if (logLevel == 1) {
            CCLog.d(tag, log);
        } else if (logLevel == 2) {
            CCLog.i(tag, log);
        } else if (logLevel == 3) {
            CCLog.w(tag, log);
        } else if (logLevel == 4) {
            CCLog.e(tag, log);
        } else {
            CCLog.d(tag, log);
        }
    }

    public void setIFrameInterval(float interval) {
        iFrameInterval = interval;
    }

    public int getVersion() {
        return VERSION;
    }

    /**
     * Static, so it affects every later startRecord and whether onActivityResult saves the
     * permission intent.
     */
    public static void SetNewPermissionPolicyEnable(boolean enable) {
        newPermissionPolicy = enable;
    }

    private boolean hasProjectionPermission() {
        // Reuse requires both the policy to be on and a saved intent.
        return newPermissionPolicy && screenshotPermission != null;
    }

    private void notifyError(int code) {
        if (mRecordCallback != null) {
            mRecordCallback.onError(code, code_2_tip.get(code));
        }
    }

    private void startCaptureOnGetProjection() {
        CCLog.d(TAG, "start capture on get projection");
        // Takes the projection held by the service and starts capture, which reports -2 if the
        // service has none yet.
        mMediaProjection = mService.getMediaProjection();
        startCapture(true);
    }

    public static void SetNotificationBuilder(ScreenCaptureService.NotificationBuilder builder) {
        ScreenCaptureService.SetNotificationBuilder(builder);
    }

    /*
    录制外部纹理:
    256: 设置纹理id、共享context及纹理的翻转、旋转
    257: 用RGBA数据更新纹理
    258: 创建内部纹理id
    */
    public void setParameter(int paramType, Object[] params) {
        CCLog.v(TAG, "[GameTex] setParameter " + paramType);
        switch (paramType) {
            case 256:
                CCLog.v(TAG, "[GameTex] setParameter CC_RECORD_TEXTURE_ID " + paramType);
                // Params are texture id, shared EGLContext, horizontal flip, vertical flip and
                // rotation; the call is ignored unless there are exactly five, the id is not -1
                // and the context is non-null.
                if (params.length == 5 && (int) params[0] != -1 && params[1] != null) {
                    mIsExtTexId = true;
                    mExtTexId = (int) params[0];  //save source texture id.
                    mSharedContext = (EGLContext) params[1];
                    GameTextureRotationHelper.setGameTextureRotation((int) params[2], (int) params[3], (int) params[4]);
                    CCLog.d(TAG, "[GameTex] set texture. Ctx " + mSharedContext + " HFlip " + ((int) params[2])
                            + " VFlip " + (int) params[3] + " Rotation " + (int) params[4] + " texId " + mExtTexId
                            + " current thread " + Thread.currentThread().toString());
                }
                break;

            case 257:
                // Needs a texture id from 256 or 258; a length that differs from width * height *
                // 4 is only logged and the data is still uploaded.
                if (params.length == 3 && params[0] != null && mExtTexId != -1) {
                    // params[0]: RGBA data, params[1]: width, params[2]: height
                    int w = (int) params[1];
                    int h = (int) params[2];
                    CCLog.d(TAG, "[GameTex] update RGBA buffer. texId " + mExtTexId + " w/h " + w + "/" + h
                            + " current thread " + Thread.currentThread().toString());

                    long startTime = System.currentTimeMillis();
                    byte[] rgbaBuffer = (byte[]) params[0];
                    // For example 1280 x 720 x 4 = 3,686,400 bytes.
                    int expectWidth = w * h * 4;
                    if (rgbaBuffer.length != expectWidth) {
                        CCLog.e(TAG, "[GameTex] RGBA size (" + rgbaBuffer.length
                                + ") is NOT same with width * height * 4 (" + expectWidth + ").");
                    }
                    // The buffer is reallocated only when the array length changes, so frames of a
                    // steady size reuse one allocation.
                    if (byteBuffer == null || (byteBuffer != null && rgbaBuffer.length != preRGBABufferSize)) {
                        byteBuffer = ByteBuffer.allocate(rgbaBuffer.length);
                        preRGBABufferSize = rgbaBuffer.length;
                    }
                    // clear, put and flip leave position 0 and limit equal to the data length,
                    // which is what the texture upload reads.
                    byteBuffer.clear();
                    byteBuffer.put(rgbaBuffer);
                    byteBuffer.flip();

                    // update or create texture.
                    OpenGlUtils.loadTexture(byteBuffer, w, h, mExtTexId, true);
                    CCLog.v(TAG, "[GameTex] update texture costs " + (System.currentTimeMillis() - startTime) + " ms");

                    //use texture id in video recorder.
                    if (mRecorderInstance != null) {
                        mRecorderInstance.updateRGBABuffer();
                    }
                }
                break;

            case 258:
                // Creates an offscreen EGL context, makes it current on the calling thread and
                // creates the texture in it, so 257 updates should come from this same thread.
                mIsExtTexId = true;
                setupEgl();
                mExtTexId = OpenGlUtils.create2DTextureID();
                mSharedContext = EGL14.eglGetCurrentContext();
                CCLog.d(TAG, "[GameTex] generate ext tex id " + mExtTexId + " current thread " + Thread.currentThread().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Option keys for setPropInt; any non-zero value turns an option on, and unknown keys are
     * ignored.
     */
    private final static String OPTION_ENABLE_SINGLE_EGL_INIT = "ccr_enable_single_egl_init_once_default_false";
    private static final String OPTION_ENABLE_SYNC_RELEASE = "ccr_enable_sync_release_default_false";

    public void setPropInt(String paramType, int value) {
        CCLog.v(TAG, "[Config] setPropInt-" + paramType + " enabled-" + (value != 0));
        switch (paramType) {
            case OPTION_ENABLE_SINGLE_EGL_INIT:
                RecorderConfig.enableSingleEglCore.set(value != 0);
                break;
            case OPTION_ENABLE_SYNC_RELEASE:
                RecorderConfig.enableSyncRelease.set(value != 0);
                break;
            default:
                break;
        }
    }

    /**
     * Created only once per recording, with a pbuffer of the output size at the time of the call;
     * stopRecord releases it through releaseEgl.
     */
    private void setupEgl() {
        if (mEglContext == null) {
            mEglContext = new EglContextWrapper(mWidth, mHeight);
            mEglContext.eglSetup(null, EGL14.EGL_PBUFFER_BIT);
            mEglContext.createOffscreenSurface(mWidth, mHeight);
            mEglContext.makeCurrent();
        }
    }

    /**
     * Also clears the texture id and the shared context, since both belong to the released
     * context.
     */
    private void releaseEgl() {
        if (mEglContext != null) {
            mEglContext.release();
            mEglContext = null;
        }

        mExtTexId = -1;
        mSharedContext = null;
    }
}
